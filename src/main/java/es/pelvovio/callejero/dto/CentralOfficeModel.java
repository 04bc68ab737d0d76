/*
 * Carries the data of one office: its id, the building and organizational unit it belongs to,
 * dates, phones, faxes, hours, source, ownership and notes, each read and written through a plain
 * getter and setter. The building and the unit are each held twice, as a model object and as a
 * separate id, and their setters set each one on its own. toString builds a one-line text from the
 * fields and reads the ids through the two linked objects.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;
import java.util.Date;

public class CentralOfficeModel implements Serializable {

	private static final long serialVersionUID = 5087139413619874227L;

	private Long idSede;
	
	/**
	 * The building object and idBuilding are set separately and nothing keeps them equal; toString
	 * prints the id taken from this object, not idBuilding.
	 */
	private BuildingModel building;
	private Long           idBuilding;
	
	private OrganizationalUnitModel organizationUnit;
	private Long                    idOrganizationalUnit;
	
	/**
	 * The date setters store the Date object passed in, not a copy, so changing that object later
	 * also changes this model.
	 */
	private Date   fechaAlta;
	private Date   fechaBaja;
	private String telefono1;
	private String telefono2;
	private String fax1;
	private String fax2;
	private String horario;
	private String fuente;
	private String titularidad;
	private String observaciones;
		
	public Long getIdSede() {
		return idSede;
	}
	public void setIdSede(Long idSede) {
		this.idSede = idSede;
	}
	public Date getFechaBaja() {
		return fechaBaja;
	}
	public Long getIdBuilding() {
		return idBuilding;
	}
	public void setIdBuilding(Long idBuilding) {
		this.idBuilding = idBuilding;
	}
	public Long getIdOrganizationalUnit() {
		return idOrganizationalUnit;
	}
	public void setIdOrganizationalUnit(Long idOrganizationalUnit) {
		this.idOrganizationalUnit = idOrganizationalUnit;
	}
	public void setFechaBaja(Date fechaBaja) {
		this.fechaBaja = fechaBaja;
	}
	public String getTelefono1() {
		return telefono1;
	}
	public void setTelefono1(String telefono1) {
		this.telefono1 = telefono1;
	}
	public String getTelefono2() {
		return telefono2;
	}
	public void setTelefono2(String telefono2) {
		this.telefono2 = telefono2;
	}
	public String getHorario() {
		return horario;
	}
	public void setHorario(String horario) {
		this.horario = horario;
	}
	public String getFuente() {
		return fuente;
	}
	public void setFuente(String fuente) {
		this.fuente = fuente;
	}
	public String getTitularidad() {
		return titularidad;
	}
	public void setTitularidad(String titularidad) {
		this.titularidad = titularidad;
	}
	public BuildingModel getBuilding() {
		return building;
	}
	public void setBuilding(BuildingModel building) {
		this.building = building;
	}
	public OrganizationalUnitModel getOrganizationUnit() {
		return organizationUnit;
	}
	public void setOrganizationUnit(OrganizationalUnitModel organizationUnit) {
		this.organizationUnit = organizationUnit;
	}
	public Date getFechaAlta() {
		return fechaAlta;
	}
	public void setFechaAlta(Date fechaAlta) {
		this.fechaAlta = fechaAlta;
	}
	public String getFax1() {
		return fax1;
	}
	public void setFax1(String fax1) {
		this.fax1 = fax1;
	}
	public String getFax2() {
		return fax2;
	}
	public void setFax2(String fax2) {
		this.fax2 = fax2;
	}
	
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	
	/**
	 * Requires building and organizationUnit to be set, since both are read to print their ids,
	 * and either being null throws NullPointerException. Other null fields print as null, and
	 * dates use Date's own text form.
	 */
	@Override
	public String toString() {
		String str = "[";
		
		str += " ID_SEDE: "       + this.idSede;
		str += ", ID_EDIFICIO: "  + this.building.getIdEdificio();
		str += ", ID_UNIDAD: "    + this.organizationUnit.getIdUnidad();
		str += ", FECHA_ALTA: "   + this.fechaAlta;
		str += ", FECHA_BAJA: "   + this.fechaBaja;
		str += ", TELEFONO_1: "   + this.telefono1;
		str += ", TELEFONO_2: "   + this.telefono2;
		str += ", FAX 1: "        + this.fax1;
		str += ", FAX 2: "        + this.fax2;
		str += ", HORARIO: "      + this.horario;
		str += ", FUENTE: "       + this.fuente;
		str += ", TITULARIDAD: "  + this.titularidad;
		str += ", OBSERVACIONES: "+ this.observaciones;
		
		return str + " ]"; 
	}
	
}
