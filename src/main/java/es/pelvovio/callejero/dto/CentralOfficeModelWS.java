/*
 * Carries a smaller set of office data than the full office model, with only ids, the linked
 * building and unit, start date, hours and notes, and the same pattern of getters and setters. The
 * ids sit in snake_case fields alongside the linked objects and are set independently of them.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;
import java.util.Date;

public class CentralOfficeModelWS implements Serializable{
	
	private static final long serialVersionUID = -5301181079762495981L;
	
	private Long id_sede;
	
	private BuildingModelWS building;
	/**
	 * id_edificio is not read by toString, which takes the building id from the building object
	 * instead; the two are not kept equal.
	 */
	private Long id_edificio;
	
	private OrganizationalUnitModelWS organizationUnit;
	private Long id_unidad;
	
	private Date   fechaAlta;
	private String horario;
	private String observaciones;
	
	public Long getId_sede() {
		return id_sede;
	}
	public void setId_sede(Long id_sede) {
		this.id_sede = id_sede;
	}
	public BuildingModelWS getBuilding() {
		return building;
	}
	public void setBuilding(BuildingModelWS building) {
		this.building = building;
	}
	public Long getId_edificio() {
		return id_edificio;
	}
	public void setId_edificio(Long id_edificio) {
		this.id_edificio = id_edificio;
	}
	public OrganizationalUnitModelWS getOrganizationUnit() {
		return organizationUnit;
	}
	public void setOrganizationUnit(OrganizationalUnitModelWS organizationUnit) {
		this.organizationUnit = organizationUnit;
	}
	public Long getId_unidad() {
		return id_unidad;
	}
	public void setId_unidad(Long id_unidad) {
		this.id_unidad = id_unidad;
	}
	public Date getFechaAlta() {
		return fechaAlta;
	}
	public void setFechaAlta(Date fechaAlta) {
		this.fechaAlta = fechaAlta;
	}
	public String getHorario() {
		return horario;
	}
	public void setHorario(String horario) {
		this.horario = horario;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	/**
	 * Exposes the serialization version constant through a static getter.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	
	
	/**
	 * Both building and organizationUnit must be non-null here, since their ids are read directly;
	 * a missing one throws NullPointerException.
	 */
	@Override
	public String toString() {
		String str = "[";
		
		str += " ID_SEDE: "       + this.id_sede;
		str += ", ID_EDIFICIO: "  + this.building.getId_edificio();
		str += ", ID_UNIDAD: "    + this.organizationUnit.getId_unidad();
		str += ", FECHA_ALTA: "   + this.fechaAlta;
		str += ", HORARIO: "      + this.horario;
		str += ", OBSERVACIONES: "+ this.observaciones;
		
		return str + " ]"; 
	}

}
