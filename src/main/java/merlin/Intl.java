package merlin;

/**
 * User-visible text. Every text shown to the user goes through intl so that it can be translated;
 * this build ships one language, so the text is returned as given.
 */
public class Intl
{
	public static String intl(String text)
	{
		return text;
	}
}
