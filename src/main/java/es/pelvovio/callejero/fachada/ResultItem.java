/*
 * Holds one candidate street match: its name, type, number, locality, geometry and match flags,
 * plus the StreetSegment objects gathered for it. addSegment keeps collecting segments until one
 * flagged as matching arrives, which then becomes the only segment. The item can be walked two
 * ways: iterator() returns a new iterator over the segments on each call, while hasNext and next
 * share a single cursor created on first use, so that walk runs once per item.
 */
package es.pelvovio.callejero.fachada;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ResultItem implements Iterable, Iterator
{
	private Collection segments = null;
	private String streetName = null;
	private String streetNameSNorm = null;
	/**
	 * Stays -1 until setStreetNumber is called.
	 */
	private double streetNumber = -1;
	private double similarity = 0;
	private String streetType = null;
	private String locality = null;
	private String rotulo = null;
	private String letra = null;
	private String geom = null;
	private boolean segmentFound = false;
	private boolean nameMatchExact = false;
	/**
	 * The number and type flags start true, while the name flag starts false.
	 */
	private boolean numberMatchExact = true;
	private boolean typeMatchExact = true;
	
	private boolean exact = false;	
	/**
	 * The item's own walk over its segments, for hasNext and next.
	 */
	private Iterator cursor = null;

	public boolean isExact()
	{
		return exact;
	}

	public void setExact(boolean exact)
	{
		this.exact = exact;
	}

	public ResultItem()
	{
		// Vector starting with room for 10 segments and growing by one slot at a time.
		segments = new Vector<StreetSegment>(10, 1);
	}
	
	// The first matching segment replaces all previous ones; after that no more segments are added.
	public void addSegment(StreetSegment seg, boolean matching)
	{
		// E.g. non-matching A then B gives [A, B]; matching C gives [C] and sets segmentFound; a
		// later D is ignored whether or not it matches.
		if(!this.segmentFound) {
		    if (matching) 
		    {
			this.segments.clear();
			this.segmentFound = true;

		    }			
		    
		    this.segments.add(seg);			
		}
	}
	
	/**
	 * Returns the live collection, so later addSegment calls show up in it.
	 */
	public Collection getSegments()
	{
		return this.segments;
	}	
	
	@Override
	public Iterator iterator() 
	{
		return this.segments.iterator();
	}

	@Override
	public boolean hasNext() 
	{
		// The cursor is made on first call; adding segments after that makes the Vector iterator
		// throw ConcurrentModificationException on the next step.
		if (this.cursor == null) this.cursor = this.segments.iterator();
		return this.cursor.hasNext();
	}

	@Override
	public Object next() 
	{
		if (this.cursor == null) this.cursor = this.segments.iterator();
		return this.cursor.next();
	}

	/**
	 * Does nothing, so removal through this walk leaves the segments unchanged.
	 */
	@Override
	public void remove() 
	{
	}

	public boolean isSegmentFound()
	{
		return this.segmentFound;
	}

	public String getGeom()
	{
		return this.geom;
	}

	public void setGeom(String geom)
	{
		this.geom = geom;
	}

	public String getLocality()
	{
		return this.locality;
	}

	public void setLocality(String locality)
	{
		this.locality = locality;
	}

	public String getStreetName()
	{
		return this.streetName;
	}

	public void setStreetName(String streetName)
	{
		this.streetName = streetName;
	}

	public String getStreetType()
	{
		return this.streetType;
	}

	public void setStreetType(String streetType)
	{
		this.streetType = streetType;
	}

	public double getStreetNumber()
	{
		return this.streetNumber;
	}

	public void setStreetNumber(double streetNumber)
	{
		this.streetNumber = streetNumber;
	}

	public boolean isNameMatchExact()
	{
		return this.nameMatchExact;
	}

	public void setNameMatchExact(boolean nameMatchExact)
	{
		this.nameMatchExact = nameMatchExact;
	}

	public String getRotulo()
	{
		return this.rotulo;
	}

	public void setRotulo(String rotulo)
	{
		this.rotulo = rotulo;
	}

	public String getLetra()
	{
		return letra;
	}

	public void setLetra(String letra_portal)
	{
		this.letra = letra_portal;
	}

	public boolean isNumberMatchExact()
	{
		return numberMatchExact;
	}

	public void setNumberMatchExact(boolean numberMatchExact)
	{
		this.numberMatchExact = numberMatchExact;
	}

	public String getStreetNameSNorm()
	{
		return streetNameSNorm;
	}

	public void setStreetNameSNorm(String streetNameSNorm)
	{
		this.streetNameSNorm = streetNameSNorm;
	}

	public double getSimilarity()
	{
		return similarity;
	}

	public void setSimilarity(double similarity)
	{
		this.similarity = similarity;
	}

	public boolean isTypeMatchExact()
	{
		return typeMatchExact;
	}

	public void setTypeMatchExact(boolean typeMatchExact)
	{
		this.typeMatchExact = typeMatchExact;
	}

}
