package merlin.actions;

import merlin.Intl;
import merlin.data.MerlinData;
import merlin.data.egress.agents.OccProfile;

/**
 * Adds an occupant profile to the model: a copy of base (a default profile when base is null) named name.
 */
public class NewProfile
{
	public static OccProfile addProfile(MerlinData data, OccProfile base, String name)
	{
		OccProfile prof = (base == null) ? new OccProfile() : base.clone();
		prof.setName(name);
		Undo.begin(Intl.intl("New Profile"));
		try
		{
			AddObject.add(data, data.profiles, data.profiles.getMembers().size(), prof);
		}
		finally
		{
			Undo.end(data);
		}
		return prof;
	}
}
