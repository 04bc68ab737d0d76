/*
 * Splits a free-form, comma-separated address into street type, street name, portal number,
 * municipality, province, postal code and leftover complements. It returns these as an Address
 * together with a normalised comma-joined string. SplitSt drives the work: it calls init to reset
 * the fields, parses the first comma part with firstString, then classifies each remaining part
 * whole or word by word. Every result builds up in instance fields shared by these methods, so
 * concurrent calls on one instance would mix their state.
 */
package es.pelvovio.callejero.fachada;

import es.pelvovio.callejero.dto.Address;
import es.pelvovio.callejero.exception.CallejerosWSException;
import es.pelvovio.callejero.util.Filters;
import es.pelvovio.callejero.util.UtilBusqueda;
import es.pelvovio.callejero.util.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class SplitString {
	private String tipoVia, nombreVia, numeroPortal, municipio, provincia, complementos, addressNoNorm, addressNorm;
	private int codigoPostal;
	
	public SplitString()
	{
		tipoVia="";
		nombreVia="";
		numeroPortal="";
		municipio="";
		provincia="";
		codigoPostal=0;
		complementos="";
		addressNoNorm="";
		addressNorm="";
	}

	public Address SplitSt(String s) throws CallejerosWSException{
		
		init();
			
		// The marker is removed and the portal becomes "S/N"; because the portal is then neither
		// empty nor "KM", later plain numbers go to complementos instead of the portal.
		if(s.contains("SNN"))
		{	
			s=s.replace("SNN", " ");
			numeroPortal="S/N";
		}	
		String[] temporal=s.split(",");  
		List list = Arrays.asList(temporal);
		Vector partes = new Vector(list);
		int i=0;
		String aux;
		Vector r= new Vector();
		// Move numeric parts to the end and take a leading street type out of the list
		if(!(partes.size()==1))
		{
				// Only the head of the list is inspected on each pass; once the head is neither
				// numeric nor a street type, the remaining passes leave the list unchanged.
				while(i<partes.size())
				{
					aux=(String)partes.get(0);
					aux=aux.trim();
					if(isNumeric(aux))
					{
						partes.add(partes.get(0));
						partes.remove(0);
						i++;
					}
					else if((UtilBusqueda.esTipoVia(aux))&& tipoVia==null)
					{
						tipoVia=(String)partes.get(0);
						partes.remove(0);
						i++;
					}
					else i++;
				}
	
		}
		
		Object[] elementos = partes.toArray();
		String[] temp = new String[elementos.length];
		
		for (i=0; i<elementos.length; i++){
			temp[i] = (String) elementos[i];
		}
		int j=temp.length;
		// A single comma part goes only through firstString; every other part after the first is
		// classified in the loop below.
		if(j==1)
			firstString(temp[0]);
		else
		{
			firstString(temp[0]);
			for(i=1;i<j;i++)
			{
				temp[i]=temp[i].trim();
				String municipioParte=Utils.esMunicipio(temp[i]);
				// Utils.esMunicipio signals no match with a single space; any other value is taken
				// as the municipality name for this part.
				if(!(municipioParte.equals(" ")))
				{
					if(municipio==null)
					{
						if(Utils.esProvincia(temp[i]))
						{
							municipio=municipioParte;
							provincia=temp[i];
						}
						else if(!Utils.esProvincia(temp[i]))
							municipio=municipioParte;
					}
					else
					{
						String prov=temp[i].trim();
						if(Utils.esProvincia(prov))
							provincia=temp[i];
						else
							municipio=municipioParte;
					}
				}
				else
				{
					String [] sub= temp[i].split("\\s+");
					int valor=sub.length;
					boolean municipioEncontrado = false;
					for(int k=0; k<valor; k++)
					{
						String municipioPalabra=" ";
						String aux1=sub[k].trim();
						// Municipality lookup runs only while none has been found among this
						// part's words or the field is still unset.
						if ((municipio==null || municipio==" ") || !municipioEncontrado){
							municipioPalabra=Utils.esMunicipio(aux1);
						}
						if(aux1.equals("KM"))
							numeroPortal=numeroPortal.concat("KM");
						else if(isNumeric(aux1))
						{
							// Five-digit numbers fill the postal code once, so "28001" becomes
							// 28001 and a second five-digit number goes to complementos;
							// nine-digit numbers always go to complementos.
							if(aux1.length()==5)
							{
								if(codigoPostal==0)
									codigoPostal= Integer.parseInt(aux1);
								else
									complementos=complementos.concat("-"+aux1);
							}
							else if(aux1.length()==9)
								complementos=complementos.concat("-"+aux1);
							else
							{
								if(numeroPortal.equals("")||numeroPortal.equals("KM"))
									numeroPortal=numeroPortal.concat(" "+aux1);
								else
									complementos=complementos.concat("-"+aux1);
							}
						}
						else if(numeroPortalLetra(aux1))
						{
							// A number-plus-letter token splits only while no portal is set, e.g.
							// "12B" gives portal "12" and appends "-B"; otherwise the token is
							// dropped.
							if(numeroPortal=="")
							{
								int h=aux1.length();
								numeroPortal=aux1.substring(0, h-1);
								complementos=complementos.concat("-"+aux1.substring(h-1));
							}
						}
						else if (aux1.length()==1)
						{
							complementos=complementos.concat("-"+aux1);
						}
						else if(Utils.esProvincia(aux1))
						{
							provincia=aux1;
							if (municipioPalabra.equals(" ") == false && municipio == null){
								municipio=aux1;
							}
						}
						else
						{
							if(municipioPalabra.equals(" ")==false)
							{
								municipio=aux1;
								municipioEncontrado = true;
								if(k<valor-1)
								{
									// When this word and the next together form a known
									// municipality, the pair wins and the next word is overwritten
									// with "_" so it is not matched again.
									String p=Utils.esMunicipio(aux1 + " "+sub[k+1].trim());
									if(!(p.equals(" ")))
									{
										municipio=p;
										sub[k+1]="_";
									}
								}
							}
							if(municipioPalabra.equals(" "))
							{
								if(aux1.equals(""))
									complementos=complementos.concat(aux1);
								complementos=complementos.concat("-"+aux1);
							}
						}
					}
				}
			}
		}
		
		if(numeroPortal==null)
			numeroPortal="";
		if(tipoVia==null)
			tipoVia="";
		if(municipio==null)
			municipio="";
		if(provincia==null)
			provincia="";
		// With no municipality found, the province name stands in for it.
		if(municipio.equals("") && !provincia.equals(""))
			municipio=provincia;
		tipoVia=tipoVia.trim();
		nombreVia=nombreVia.trim();
		numeroPortal=numeroPortal.trim();
		municipio=municipio.trim();
		provincia=provincia.trim();
		complementos=complementos.trim();
		// Each of the five fields is written as-is or as a single space, joined by commas, so type
		// "CALLE", name "MAYOR", portal "5" and no places give "CALLE,MAYOR,5, , ".
		if(!tipoVia.equals(""))
			addressNorm=addressNorm.concat(tipoVia);
		else
			addressNorm=addressNorm.concat(" ");
		addressNorm=addressNorm.concat(",");
		if(!nombreVia.equals(""))
			addressNorm=addressNorm.concat(nombreVia);
		else
			addressNorm=addressNorm.concat(" ");
		addressNorm=addressNorm.concat(",");
		if(!numeroPortal.equals(""))
			addressNorm=addressNorm.concat(numeroPortal);
		else
			addressNorm=addressNorm.concat(" ");
		addressNorm=addressNorm.concat(",");
		if(!municipio.equals(""))
			addressNorm=addressNorm.concat(municipio);
		else
			addressNorm=addressNorm.concat(" ");
		addressNorm=addressNorm.concat(",");
		if(!provincia.equals(""))
			addressNorm=addressNorm.concat(provincia);
		else
			addressNorm=addressNorm.concat(" ");
		Address direc=new Address(tipoVia,nombreVia,numeroPortal,municipio,provincia,codigoPostal,complementos,addressNoNorm,addressNorm);
		return direc;
		}
		
		/**
		 * Street name words gather in ret while the portal is empty or "S/N"; words after a portal
		 * number go to complementos with a "-" prefix.
		 */
		public void firstString(String first) throws CallejerosWSException{
			String ret="";
			String[] campos=first.split("\\s+");
			int i=campos.length;
			// Splitting can yield no tokens, so a single space is used as the street name.
			if(i==0){
				campos = new String[1];
				campos[0]=" ";
				i=1;
			}
			if(i==1)
				nombreVia=campos[0];
			else
			{
				boolean nombreAsignado=false;
				// A leading street type is kept as tipoVia only when the next word is not a
				// number; for "CALLE 5" the word "CALLE" itself becomes the street name.
				if(UtilBusqueda.esTipoVia(campos[0].trim()))
				{
					if(!isNumeric(campos[1]) && !numeroPortalLetra(campos[1]))
						tipoVia=campos[0].trim();
					else
					{
						nombreVia=campos[0].trim();
						nombreAsignado=true;
					}
					// Tracing "CALLE MAYOR 12B" with "CALLE" as a recognised type: tipoVia
					// "CALLE", ret " MAYOR", then "12B" gives portal "12" and complements "-B";
					// the leading space is trimmed later in SplitSt.
					for(int j=1;j<i;j++)
					{
						if(campos[j].equals("KM"))
							numeroPortal=numeroPortal.concat("KM");
						
						else if(isNumeric(campos[j]) && campos[j].length()==9)
							complementos=complementos.concat("-"+campos[j]);
						else if(numeroPortalLetra(campos[j]))
						{
							if(numeroPortal=="")
							{
								int h=campos[j].length();
								numeroPortal=campos[j].substring(0, h-1);
								complementos=complementos.concat("-"+campos[j].substring(h-1));
							}
						}
						else if(isNumeric(campos[j])&& (numeroPortal=="" || numeroPortal.equals("KM")) )
							numeroPortal=numeroPortal.concat(" "+campos[j]);
						else if(numeroPortalLetra(campos[j]))
						{
							if(numeroPortal=="")
							{
								int h=campos[j].length();
								numeroPortal=campos[j].substring(0, h-1);
								complementos=complementos.concat("-"+campos[j].substring(h-1));
							}
						}
						else if(numeroPortal.equals("")|| numeroPortal.equals("S/N"))
							ret=ret.concat(" "+campos[j]);
						else
							complementos=complementos.concat("-"+campos[j]);
					}
				
					if(!nombreAsignado)
						nombreVia=ret;
				}
				else
				{
					for(int j=0;j<i;j++)
					{
						if(campos[j].equals("KM"))
							numeroPortal=numeroPortal.concat("KM");
						
						else if(isNumeric(campos[j]) && campos[j].length()==9)
							complementos=complementos.concat("-"+campos[j]);
						else if(numeroPortalLetra(campos[j]))
						{
							if(numeroPortal=="")
							{
								int h=campos[j].length();
								numeroPortal=campos[j].substring(0, h-1);
								complementos=complementos.concat("-"+campos[j].substring(h-1));
							}
						}
						else if(isNumeric(campos[j])&& (numeroPortal=="" || numeroPortal.equals("KM")) )
							numeroPortal=numeroPortal.concat(" "+campos[j]);
						else if (isNumeric(campos[j]))
							complementos=complementos.concat("-"+campos[j]);
						else if(numeroPortal.equals("") || numeroPortal.equals("S/N"))
							ret=ret.concat(" "+campos[j]);
						else
							complementos=complementos.concat("-"+campos[j]);
						// The name is reassigned on every token, so its last value is the full set
						// of words collected.
						nombreVia=ret;
					}
				}
			}
		}
		
		/**
		 * Integer.parseInt accepts a leading sign and rejects values beyond the int range, so
		 * ten-digit strings count as non-numeric.
		 */
		private static boolean isNumeric(String cadena){
			try {
				Integer.parseInt(cadena);
				return true;
			} catch (NumberFormatException nfe){
				return false;
			}
		}
				
		public void	init(){
			// Null marks a field as not yet assigned; SplitSt relies on these nulls to decide
			// first assignment and turns any left null into empty strings at the end.
			tipoVia=null;
			nombreVia=null;
			numeroPortal="";
			municipio=null;
			provincia=null;
			codigoPostal = 0;
			// complementos and addressNoNorm start from the shared values Filters.complemento and
			// Normalization.direccion, whatever those hold when this runs.
			complementos=Filters.complemento;
			addressNoNorm=Normalization.direccion;
			addressNorm="";
		}

		// True for a portal number followed by a single non-numeric letter, e.g. "12B"
		public boolean numeroPortalLetra(String cadena)
		{
			// "B" gives false because its number part is empty, and "12" gives false because its
			// last character is a digit.
			boolean resultado=false;
			if(cadena.equals("") || cadena.equals(" "))
				resultado=false;
			else
			{
				int i=cadena.length();
				String parteNumero=cadena.substring(0, i-1);
				String parteLetra=cadena.substring(i-1);
				if(isNumeric(parteNumero) && !isNumeric(parteLetra))
					resultado=true;
			}
		
			return resultado;
	
		}
	}
