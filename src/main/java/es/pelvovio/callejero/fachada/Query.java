/*
 * Base for engine-specific street queries: holds the shared config and builds the matching
 * subclass for a database engine.
 */
package es.pelvovio.callejero.fachada;

import es.pelvovio.callejero.fachada.configuracion.IConfig;

import java.util.List;
import java.util.Map;

public abstract class Query
{

	protected IConfig config = null;

	protected IConfig getConfig()
	{
		return config;
	}

	protected void setConfig(IConfig config)
	{
		this.config = config;
	}

	public static final Query newQuery(DBEngine engine, IConfig config)
	{
		Query q = null;

		// A null engine or any engine besides PostgreSQL and Oracle leaves q null.
		if (DBEngine.PostgreSQL.equals(engine))
			q = new PostGISQuery(config);
		else if (DBEngine.Oracle.equals(engine))
			q = new OracleQuery(config);

		return q;
	}

	public abstract List<Map<String, Object>> runQuery(Request req);
	
}
