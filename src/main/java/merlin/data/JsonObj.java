package merlin.data;

/**
 * A JSON record of the model, handed as it is to the simulator.
 */
public class JsonObj extends NamedMerlinObj implements ICompElement, IRestorable
{
	static final long serialVersionUID = 1L;

	private String d_json = "{}";

	/** Named from the model's generator when added to a model. */
	public JsonObj()
	{
		super(null);
	}

	public String getJson()
	{
		return d_json;
	}

	public void setJson(String json)
	{
		d_json = json;
		changedEvt();
	}

	@Override
	protected void addToDomain(MerlinData domain, IMerlinObj parent)
	{
		super.addToDomain(domain, parent);
		if(getName() == null)
		{
			setName(domain.jsonNameGen.getCurrentName());
			domain.jsonNameGen.nextName();
		}
	}

	@Override
	public JsonObj clone()
	{
		final JsonObj dup = (JsonObj)super.clone();
		dup.setName(null);
		return dup;
	}

	@Override
	public Object getRestoreObj()
	{
		return new String[] {getName(), d_json};
	}

	@Override
	public void restoreFrom(Object obj)
	{
		final String[] state = (String[])obj;
		setName(state[0]);
		setJson(state[1]);
	}
}
