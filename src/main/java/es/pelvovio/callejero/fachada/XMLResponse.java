/*
 * Turns geocoding query rows into an XML response. Each generate overload reads one row at a time
 * into ResultItem objects, keeps those whose name similarity reaches the "umbral" value from the
 * "configuracion" resource bundle, and stores them in maps under keys built by joining row
 * attributes. encode then passes one map to an XMLProducer. The street overload has two modes:
 * tipo "PORTAL" builds items from address points, and any other tipo groups street segments by
 * locality and via. The kilometre-point overload works on road points. Both maps are recreated at
 * the start of each generate, so an instance holds only the last call's results.
 */
package es.pelvovio.callejero.fachada;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import es.pelvovio.callejero.fachada.configuracion.TramoCarreteraKilometroConfig;
import es.pelvovio.callejero.fachada.configuracion.TramoViaConfig;
import es.pelvovio.callejero.util.LetterPairSimilarity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 *
 * XMLResponse
 * <ul>
 * <li>Prepares an XML response to geocoding queries</li>
 * <li>XML encoding is delegated to a <code>XMLProducer</code> instance</li>
 * </ul>
 */

public class XMLResponse {

    private static final Logger LOGGER = Logger.getLogger(XMLResponse.class.getName());

    /* In this map ResultItems are collected before XML encoding */
    private Map preparedResults = null;
    /**
     * Only the kilometre-point generate fills this map. When it is non-empty, encode produces XML
     * from it instead of preparedResults.
     */
    private Map preparedParcialResults = null;

    public XMLResponse(){
    }

    /**
     * Builds items from street rows and returns the XML strings from encode. Any exception inside
     * a row's try block is printed and only that row is skipped. For example, if the request has
     * no Name, building a new item throws at the name comparison, so every row that needs a new
     * item is dropped.
     */
    public String[] generate(Request request, List<Map<String,Object>> results, TramoViaConfig config) throws IOException {
        preparedResults = new HashMap();
        preparedParcialResults = new HashMap();
        Iterator<Map<String,Object>> featuresIterator = results.iterator();
        int queryStreetNumber = -1;
        ResultItem resultItem = null;
        Map<String,Object> result = null;

        LOGGER.info("Found " + results.size() + " result(s)");
        // The bundle and threshold are read on every call. A missing "umbral" key or a non-numeric
        // value throws out of generate before any row is read.
        ResourceBundle bundle = ResourceBundle.getBundle("configuracion");
		String umbralS = bundle.getString("umbral");
		double umbral = Double.parseDouble(umbralS);
        String tipo = config.getTipo();
        // A non-numeric Portal throws out of generate rather than being skipped per row.
        if (request.hasParam(RequestKeys.Portal)) {
            queryStreetNumber = Integer.parseInt(request.getParam(RequestKeys.Portal).toString());
        }
        // A null tipo throws here. Only the exact string "PORTAL" selects address-point mode.
        if(tipo.equals("PORTAL")){
            // No Portal, or a Portal of -1, means no number was asked for and becomes 0.
            if (queryStreetNumber == -1) {
                queryStreetNumber = 0;
            }
            String geom = null;

            // With no rows the loop is skipped, and encode still runs on the empty map.
            if(results.size() > 0){

            while (featuresIterator.hasNext()) {
            	try {
            		result = featuresIterator.next();

                	String nameAttr = (String) result.get(config.getStreetNamePortalColumn());
                	String localityAttr = (String) result.get(config.getLocalityColumn());
                	String typeAttr = (String) result.get(config.getStreetTypeColumn());
                	String rotuloAttr = (String) result.get(config.getRotuloPortalColumn());
                	String letraAttr = (String) result.get(config.getLetraPortalColumn());
                    String nameSNormAttr = (String) result.get(config.getStreetNamePortalSNormColumn());
                    String numeroViaAttr = (String) result.get(config.getXViaColumn());
                	// A number column that is not an integer throws NumberFormatException, which
                	// the catch at the end of the loop body handles by skipping the row.
                	int numberAttr = Integer.parseInt((String) result.get(config.getNumberPortalColumn()));

                	Geometry geomAttr = null;

                	// Any geometria value other than "POSTGIS" reads the Oracle geometry column.
                	if (config.getGeometria().equals("POSTGIS")){
                	    geomAttr = (Geometry) result.get(config.getGeometryPostgisColumn());
                	}else{
                	    geomAttr = (Geometry) result.get(config.getGeometryOracleColumn());
                	}

                	// geom is declared outside the loop, so a row whose point is not set keeps
                	// the previous row's "x,y".
                	Coordinate[] coord = geomAttr.getCoordinates();
                	if (coord[0].x != Double.NaN && coord[0].y != Double.NaN ) {
                	    geom = coord[0].x + "," + coord[0].y;
                	}

                	 if ((nameAttr != null) && (geomAttr != null)) {

                	    // An item already stored under the same name, rotulo, type, locality, number
                	    // and via id is reused instead of being created again.
                	    if (preparedResults.containsKey((nameAttr + rotuloAttr + typeAttr + localityAttr) + numberAttr + numeroViaAttr)) {
                            resultItem = (ResultItem) preparedResults.get((nameAttr + rotuloAttr + typeAttr + localityAttr) + numberAttr + numeroViaAttr);
                        } else {
                        	resultItem = new ResultItem();
                            resultItem.setStreetName(nameAttr);
                            resultItem.setStreetType(typeAttr);
                            resultItem.setLocality(localityAttr);
                            resultItem.setStreetNumber(numberAttr);
                            resultItem.setRotulo(rotuloAttr);
                            resultItem.setLetra(letraAttr);
                            resultItem.setStreetNameSNorm(nameSNormAttr);

                            // This case-insensitive name flag is set again further down whenever
                            // Name is present, so on reused items that later value is the one that
                            // counts.
                            resultItem.setNameMatchExact(nameAttr.equalsIgnoreCase(request.getParam(RequestKeys.Name).toString()));

                            Object portalRequest = request.getParam(RequestKeys.Portal);
                            if(portalRequest == null){
                            	resultItem.setNumberMatchExact(false);
                            } else {
                                // A Portal such as "7" matches only a row number of exactly 7. A
                                // non-integer Portal has already thrown near the top of generate.
                                resultItem.setNumberMatchExact(numberAttr == Integer.parseInt(portalRequest.toString()));
                            }
                        }

                	     // GEOM es el primer punto
                         resultItem.setGeom(geom);

         	         	String nameRequest = "";
       		        	String typeRequest = "";
    	        	    String numberRequest = "";

    	        	    // The request-side values below are applied to new and reused items alike,
    	        	    // so an item's flags reflect the latest row that reached it.
    	        	    if (request.getParam(RequestKeys.Name) != null) {
                        	nameRequest = request.getParam(RequestKeys.Name).toString();
                        	resultItem.setNameMatchExact(nameAttr.equalsIgnoreCase(nameRequest));
                        }
    	        	    // The type flag is only ever cleared here, never set true. A reused item
    	        	    // that was cleared once stays cleared.
    	        	    if (request.getParam(RequestKeys.TypeStreet) != null) {
                        	typeRequest = request.getParam(RequestKeys.TypeStreet).toString();
                        	if(!typeRequest.equals(typeAttr)){
                            	resultItem.setTypeMatchExact(false);
                            }
                        } else {
                        	resultItem.setTypeMatchExact(false);
                        }

    	        	    if (request.getParam(RequestKeys.Portal) != null) {
    	        	    	numberRequest = request.getParam(RequestKeys.Portal).toString();

                           resultItem.setNumberMatchExact(numberAttr == Integer.parseInt(numberRequest));
                        } else {
                        	resultItem.setNumberMatchExact(false);
                        }

    	        	    // TODO Revisar el calculo de parecido
    	        	    double similarity = LetterPairSimilarity.calculaParecido(
       		        	    		nameRequest, nameAttr, typeRequest, typeAttr, numberRequest, Integer.toString(numberAttr));

    	        	    // The similarity is overwritten on each row, so a reused item carries the
    	        	    // score of the most recent row.
    	        	    resultItem.setSimilarity( similarity );

    	        	    // checkIfExact reads the item's stored fields, not this row's values.
    	        	    // exact is only ever raised here, never lowered.
    	        	    if(checkIfExact(resultItem, request, tipo))
    	        	    {
    	        	    	resultItem.setExact(true);
    	        	    }
    	        	    // With umbral 0.8, a row scoring 0.75 is not stored. However, an item
    	        	    // already stored under the same key by an earlier row stays in the map
    	        	    // with its score lowered to 0.75.
    	        	    if(similarity >= umbral){
	                        // Items below the threshold are dropped. Rows that share name, rotulo,
	                        // type, locality, number and via id share one item under one key.
	                        preparedResults.put((nameAttr + rotuloAttr + typeAttr + localityAttr + numberAttr+numeroViaAttr), resultItem);

    	        	    }

                	} else {
                    	LOGGER.warning("Found street segment with no name nor geometry");
                	}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }

        }

        return encode();
        } else {
        	// Segment mode. queryStreetNumber is still -1 here when no Portal was given, because
        	// the change to 0 happens only in the PORTAL branch.
        	StreetSegment segment = null;

            while (featuresIterator.hasNext()) {
            	try{
            		result = featuresIterator.next();

                	String nameAttr = (String) result.get(config.getStreetNameColumn());
                	String localityAttr = (String) result.get(config.getLocalityColumn());
                	String typeAttr = (String) result.get(config.getStreetTypeColumn());
                    String numeroViaAttr = (String) result.get(config.getXViaColumn());
                    String nameSNormAttr = (String) result.get(config.getStreetNameSNormColumn());

                	Geometry geomAttr = null;
                	if(config.getGeometria().equals("POSTGIS")){
                	    geomAttr = (Geometry) result.get(config.getGeometryPostgisColumn());
                	} else {
                	    geomAttr = (Geometry) result.get(config.getGeometryOracleColumn());
                	}

                	int fromStreetNr = -1;
                	int toStreetNr = -1;

                	try {
                	    // The parity of the requested number picks which side's range is read. For
                	    // example, 12 reads the right columns and 7 reads the left. For 0 or -1,
                	    // both bounds stay -1.
                	    if (queryStreetNumber > 0 && queryStreetNumber % 2 == 0) {
                    		fromStreetNr = Integer.parseInt(result.get(config.getFromRightColumn()).toString());
                    		toStreetNr = Integer.parseInt(result.get(config.getToRightColumn()).toString());
                    	} else if (queryStreetNumber > 0) {
                    		fromStreetNr = Integer.parseInt(result.get(config.getFromLeftColumn()).toString());
                    		toStreetNr = Integer.parseInt(result.get(config.getToLeftColumn()).toString());
                    	}

                	} catch (NumberFormatException nfe) {
                	    // If either bound is not an integer, both are reset so that the segment
                	    // carries no partial range.
                	    nfe.printStackTrace();
                	    fromStreetNr = -1;
                	    toStreetNr = -1;
                	}

                	segment = new StreetSegment(geomAttr, fromStreetNr, toStreetNr);

                	// A null geometry throws here before the null check below is reached, so the
                	// row is skipped through the catch.
                	Coordinate[] coord = geomAttr.getCoordinates();
                	String geom = "";
                	if (coord[0].x != Double.NaN && coord[0].y != Double.NaN ) {
                	    geom = coord[0].x + "," + coord[0].y;
                	}

                 	if ((nameAttr != null) && (geomAttr != null)) {
                 		// The key is locality followed by via id. A null via id makes concat
                 		// throw, and the row is skipped.
                 		if (preparedResults.containsKey(localityAttr.concat(numeroViaAttr))) {
                             resultItem = (ResultItem) preparedResults.get(localityAttr.concat(numeroViaAttr));
                             if(checkIfExact(resultItem, request, tipo)){
                             	resultItem.setExact(true);
                             }
                         } else {
                        	 resultItem = new ResultItem();
                        	 resultItem.setStreetName(nameAttr);
                        	 // The stored number is the requested one, not a value from the row,
                        	 // because segments cover ranges rather than single numbers.
                        	 resultItem.setStreetNumber(queryStreetNumber);
                        	 resultItem.setStreetType(typeAttr);
                             resultItem.setLocality(localityAttr);
                             resultItem.setStreetNameSNorm(nameSNormAttr);

                             resultItem.setNameMatchExact(nameAttr.equalsIgnoreCase(request.getParam(RequestKeys.Name).toString()));
                             // Geometry is set only when the item is created, so a grouped item
                             // keeps the first point of the first row that created it.
                             resultItem.setGeom(geom);
                        }

                        // When a number was asked for, a segment whose range contains it is added
                        // as matching. Otherwise it is added only when it has no valid numbers,
                        // and any other segment is left out. With no number asked, every segment
                        // is added as non-matching.
                        if (queryStreetNumber > 0) {
                        	if(segment.contains(queryStreetNumber)){
                      			resultItem.addSegment(segment, true);
                      		} else{
                      			if(!segment.hasValidNumbers()){
                      				resultItem.addSegment(segment, false);
                      			}
                      		}
        	         	} else {
        	         	    resultItem.addSegment(segment, false);
        	         	}

    	        		// Stored items are keyed by locality plus via id, so rows of one via in
    	        		// one locality share one item, which gathers their segments. A null
    	        		// locality makes the row throw and be skipped.
    	        		String key = localityAttr.concat(numeroViaAttr);
    	        	    if(checkIfExact(resultItem, request, tipo)){
            	         	resultItem.setExact(true);
            	         }

    	        	    String nameRequest = "";
      		        	String typeRequest = "";
   	        	    String numberRequest = "";
   	        	    // Obtener el nombre de la calle y el tipo de la misma del request
   	        	    if (request.getParam(RequestKeys.Name) != null) {
                       	nameRequest = request.getParam(RequestKeys.Name).toString();
                       	resultItem.setNameMatchExact(nameAttr.equalsIgnoreCase(nameRequest));
                       }
   	        	    if (request.getParam(RequestKeys.TypeStreet) != null) {
                       	typeRequest = request.getParam(RequestKeys.TypeStreet).toString();
                       	if(!typeRequest.equals(typeAttr)){
                        	resultItem.setTypeMatchExact(false);
                    	}
                    } else {
                    	resultItem.setTypeMatchExact(false);
                    }

   	        	    if (request.getParam(RequestKeys.Portal) != null) {
   	        	    	numberRequest = request.getParam(RequestKeys.Portal).toString();
                    }

   	        	    // In segment mode the number is never an exact match. The similarity call
   	        	    // compares the requested number with an empty string.
   	        	    resultItem.setNumberMatchExact(false);
 	        	    double similarity = LetterPairSimilarity.calculaParecido(
	        		        	    		nameRequest, nameAttr, typeRequest, typeAttr, numberRequest, "");
   	        	    resultItem.setSimilarity( similarity );

                       // Items under the threshold are not stored. An item stored earlier under
                       // the same key stays in the map even if this row lowers its score.
                       if(similarity >= umbral){
                    	   preparedResults.put(key, resultItem);
                       }

                	} else {
                    	LOGGER.warning("Found street segment with no name nor geometry");
                	}
            	}catch (Exception e) {
            		e.printStackTrace();
            	}
            }

            return encode();
        }
    }

    /*
     * Generar respuesta para tramos vias pk
     */
    public String[] generate(Request request, List<Map<String,Object>> results, TramoCarreteraKilometroConfig config) throws IOException {
    	// In kilometre-point mode numbers are doubles. Name must be in the request, because the
    	// similarity call converts it without a null check; a missing TypeStreet counts as "".
        preparedResults = new HashMap();
        // Only preparedParcialResults is filled conditionally in this overload, and encode prefers
        // it when it is non-empty.
        preparedParcialResults = new HashMap();
        Iterator<Map<String,Object>> featuresIterator = results.iterator();
        int queryStreetNumber = -1;
    	String queryLetra = "";
        ResultItem resultItem = null;
        Map<String,Object> result = null;

        LOGGER.info("Found " + results.size() + " result(s)");
        ResourceBundle bundle = ResourceBundle.getBundle("configuracion");
		String umbralS = bundle.getString("umbral");
		double umbral = Double.parseDouble(umbralS);

            // The requested point defaults to 0. Portal is read as a double and truncated, so
            // "12.7" becomes 12, and -1 is mapped back to 0.
            queryStreetNumber = 0;
            String geom = null;
            if (request.hasParam(RequestKeys.Portal)) {
                queryStreetNumber = (int) Double.parseDouble(request.getParam(RequestKeys.Portal).toString());
                if (queryStreetNumber == -1) {
                    queryStreetNumber = 0;
                }
            }
            // Without a Letra parameter, queryLetra stays empty.
            if (request.hasParam(RequestKeys.Letra)) {
            	queryLetra = request.getParam(RequestKeys.Letra).toString();
            }

            if(results.size() > 0){

	            // contador is the index of the current row. elementoIntermedio is the middle
	            // index: 5 rows give 2, so the third row; 4 rows also give 2.
	            int contador = 0;
	            int elementoIntermedio = results.size() / 2;

	            while (featuresIterator.hasNext()) {
	            	try {
	            		result = featuresIterator.next();

	                	String nameAttr = (String) result.get(config.getCarreteraColumn());
	                	String localityAttr = (String) result.get(config.getProvinceColumn());
	                	String typeAttr = (String) result.get(config.getTipoColumn());
	                	String rotuloAttr = "";
	                	String letraAttr = "";

	                	// The kilometre point must parse as a double, or the row is skipped.
	                	double numberAttr = Double.parseDouble((String) result.get(config.getPkColumn()));

	                	Geometry geomAttr = null;

	                	if (config.getGeometria().equals("POSTGIS")){
	                	    geomAttr = (Geometry) result.get(config.getGeometryPostgisColumn());
	                	}else{
	                	    geomAttr = (Geometry) result.get(config.getGeometryOracleColumn());
	                	}

	                	Coordinate[] coord = geomAttr.getCoordinates();
	                	if (coord[0].x != Double.NaN && coord[0].y != Double.NaN ) {
	                	    geom = coord[0].x + "," + coord[0].y;
	                	}

	                	 if ((nameAttr != null) && (geomAttr != null)) {

	                	    // numberAttr is joined as a double string, so pk 12 contributes "12.0"
	                	    // to the key.
	                	    if (preparedResults.containsKey((nameAttr + rotuloAttr + typeAttr + localityAttr) + numberAttr)) {
	                            resultItem = (ResultItem) preparedResults.get((nameAttr + rotuloAttr + typeAttr + localityAttr) + numberAttr);
	                        } else {
	                        	resultItem = new ResultItem();
	                            resultItem.setStreetName(nameAttr);
	                            resultItem.setStreetType(typeAttr);
	                            resultItem.setLocality(localityAttr);
	                            resultItem.setStreetNumber(numberAttr);
	                            resultItem.setRotulo(rotuloAttr);
	                            resultItem.setLetra(letraAttr);

	                            resultItem.setNameMatchExact(nameAttr.equalsIgnoreCase(request.getParam(RequestKeys.Name).toString()));

	                            if(request.hasParam(RequestKeys.Portal)){
	                            	// The comparison is exact on doubles: Portal "12" matches pk
	                            	// 12.0 but not 12.05.
	                            	resultItem.setNumberMatchExact(numberAttr == Double.parseDouble(request.getParam(RequestKeys.Portal).toString()));
	                            }
	                            if (request.getParam(RequestKeys.TypeStreet) != null) {
                                	String typeRequest = request.getParam(RequestKeys.TypeStreet).toString();
                                	if(!typeRequest.equals(typeAttr)){
                                 	resultItem.setTypeMatchExact(false);
                             	}
                            } else {
                             	resultItem.setTypeMatchExact(false);
                            }

	        	    	    // The tipo argument is not read by checkIfExact, so passing "" changes
	        	    	    // nothing.
	        	    	    if(checkIfExact(resultItem, request, "")){
	        	    	    	resultItem.setExact(true);
	        	        	}
	                        }



	        	    // The numbers are compared as text, for example "12" against "12.0", because
	        	    // the query is formatted as an int and the row as a double.
	        	    double similarity = LetterPairSimilarity.calculaParecido(
	       		        	    		request.getParam(RequestKeys.Name).toString(), nameAttr,
	    	        	    					request.getParam(RequestKeys.TypeStreet) != null ? request.getParam(RequestKeys.TypeStreet).toString() : "", typeAttr,
	    	        	    					Integer.toString(queryStreetNumber), Double.toString(numberAttr));
	        	    resultItem.setSimilarity( similarity );
	        	    // An int is compared with a double: pk 12.0 equals a request of 12, while 12.5
	        	    // does not. Matching items get the requested number and this row's point.
	        	    if(numberAttr == queryStreetNumber){
	        	    	if(similarity >= umbral){
	        	    		resultItem.setGeom(geom);
	        	    		resultItem.setStreetNumber(queryStreetNumber);
			                preparedResults.put((nameAttr + rotuloAttr + typeAttr + localityAttr + numberAttr), resultItem);

	        	    		// letraAttr is always empty in this mode, so this holds only when no
	        	    		// Letra, or an empty Letra, was requested.
	        	    		if(letraAttr != null && letraAttr.equals(queryLetra)){
			    	                preparedParcialResults.put((nameAttr + rotuloAttr + typeAttr + localityAttr + numberAttr), resultItem);
			        	    	}
	        	    	}
	        	    } else {
	        	    	// When the point is not an exact match, only the middle row is kept, if it
	        	    	// passes the threshold, and the loop then stops. For example, with 5 rows
	        	    	// at pk 10, 11, 13, 14 and 15 and a request for 12, the row at 13 is
	        	    	// stored, and later rows are never read.
	        	    	if(contador == elementoIntermedio && similarity >= umbral){
	        	    		resultItem.setGeom(geom);
	        	    		resultItem.setStreetNumber(numberAttr);
	        	    		preparedResults.put((nameAttr + rotuloAttr + typeAttr + localityAttr + numberAttr), resultItem);
	        	    		// Se termina si el punto kilometrico es distinto al solicitado pero es el intermedio de los resultados
	        	    		break;
	        	    	}

	        	    }

	                	} else {
	                    	LOGGER.warning("Found street segment with no name nor geometry");
	                	}
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}
	                // The counter also advances for rows skipped by an exception, so the middle
	                // index refers to position in the list, not to valid rows.
	                contador++;
	            }

        }

        return encode();
    }

    /**
     * Only the generate methods call this, after they have created both maps.
     */
    private String[] encode() throws IOException {
        if(preparedResults == null){
            throw new IllegalStateException("It seems prepare() " +
                    "has not been called or has not succeed");
        }

        XMLProducer producer = new XMLProducer();
        // The street overload never fills the partial map, so for it preparedResults is always the
        // map that gets encoded.
        if(preparedParcialResults.size() > 0){
        	return producer.produce(preparedParcialResults);
        }
        return producer.produce(preparedResults);
    }

    /**
     * Compruebo si se ha solicitado algun criterio de busqueda en el request y en caso de ser asi compruebo
     * si se ha encontrado el resultado de manera exacta
     * @param resultItem
     * @param request
     * @param tipo
     * @return boolean indicando si el match es exacto en todos los criterios solicitados
     */
    private boolean checkIfExact(ResultItem resultItem,Request request, String tipo)
    {
    	// Each requested criterion is checked only while the result is still exact, so the first
    	// failure skips all later checks. Criteria absent from the request do not count against
    	// exactness.
    	boolean exact = true;

    	if(request.hasParam(RequestKeys.Name))
        {
    		String nameReq = request.getParam(RequestKeys.Name).toString();
    		// The name must equal, case-sensitively, either the stored name or its normalized
    		// form.
    		if(!nameReq.equals(resultItem.getStreetName()) && !nameReq.equals(resultItem.getStreetNameSNorm())){
    			exact = false;
    		}
    	}
    	if(request.hasParam(RequestKeys.Portal) && exact)
        {
    		String portalReq = request.getParam(RequestKeys.Portal).toString();
    		try{
    			// Portal is parsed as a double, so "5" and "5.0" both match a stored 5. A
    			// non-numeric Portal makes the result not exact instead of throwing.
    			double portalD = Double.parseDouble(portalReq);
    			if(portalD != resultItem.getStreetNumber()){
    				exact = false;
    			}
    		}catch(Exception e){
    			exact = false;
            }
    	}
    	if(request.hasParam(RequestKeys.Letra) && exact)
    	{
    			String letraReq = request.getParam(RequestKeys.Letra).toString();
           		 // An item whose letra was never set cannot match a requested Letra.
           		 if(!letraReq.equals(resultItem.getLetra()))
           		 {
           			 exact = false;
           		 }

    	}
    	if(request.hasParam(RequestKeys.TypeStreet) && exact)
    	{
    		String typeReq = request.getParam(RequestKeys.TypeStreet).toString();
   		 if(!typeReq.equals(resultItem.getStreetType()))
   		 {
   			exact = false;
   		 }
    	}
    	if(request.hasParam(RequestKeys.Locality) && exact)
    	{
    		String localityReq = request.getParam(RequestKeys.Locality).toString();
    		 // The locality also counts as exact when the requested value starts with the stored
    		 // one. For example, a request of "Madrid Centro" matches a stored "Madrid".
    		 if(!localityReq.equals(resultItem.getLocality()))
    		 {
    			 if(!localityReq.startsWith(resultItem.getLocality()))
    				 exact = false;
    		 }

    	}
    	return exact;

    }

}
