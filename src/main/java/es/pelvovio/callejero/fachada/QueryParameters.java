/*
 * Ordered bind values paired with their java.sql.Types codes; entry i of both lists describes SQL
 * placeholder i+1.
 */
package es.pelvovio.callejero.fachada;

import java.util.ArrayList;
import java.util.List;

public class QueryParameters
{

	private List<Object> values = new ArrayList<Object>();
	private List<Integer> types = new ArrayList<Integer>();

	public void addParameter(Object value, int type)
	{
		// The check runs before either list grows, so values and types always keep the same
		// length.
		if (value == null) throw new IllegalArgumentException("Value is null");

		values.add(value);
		types.add(type);
	}

	public int size()
	{
		return this.values.size();
	}
	
	public Object getValue(int i)
	{
		return values.get(i);
	}
	
	public int getType(int i)
	{
		return types.get(i).intValue();
	}
}
