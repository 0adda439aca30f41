/*
 * Bean describing a product: brand, hardware revision, production date, serial number and a type
 * code. Each field has a getter and a setter that stores values unchecked. Strings start null and
 * ints start 0.
 */
package com.welvibex.utcs.webservice;

import java.io.Serializable;

public class WSProductInformation implements Serializable
{

	private String m_productBrand;
	private int m_productHWRevision;
	/**
	 * The production date is split into three ints rather than a WSDate, and nothing here fixes
	 * whether months count from 0 or 1.
	 */
	private int m_productProductionDateDay;
	private int m_productProductionDateMonth;
	private int m_productProductionDateYear;
	private String m_productSerialNumber;
	/**
	 * A plain int code whose values are not defined in this class.
	 */
	private int m_productType;
	
	public String getProductBrand() {
		return m_productBrand;
	}
	public void setProductBrand(String brand) {
		m_productBrand = brand;
	}
	public int getProductHWRevision() {
		return m_productHWRevision;
	}
	public void setProductHWRevision(int hwRevision) {
		m_productHWRevision = hwRevision;
	}
	public int getProductProductionDateDay() {
		return m_productProductionDateDay;
	}
	public void setProductProductionDateDay(int productionDateDay) {
		m_productProductionDateDay = productionDateDay;
	}
	public int getProductProductionDateMonth() {
		return m_productProductionDateMonth;
	}
	public void setProductProductionDateMonth(int productionDateMonth) {
		m_productProductionDateMonth = productionDateMonth;
	}
	public int getProductProductionDateYear() {
		return m_productProductionDateYear;
	}
	public void setProductProductionDateYear(int productionDateYear) {
		m_productProductionDateYear = productionDateYear;
	}
	public String getProductSerialNumber() {
		return m_productSerialNumber;
	}
	public void setProductSerialNumber(String serialNumber) {
		m_productSerialNumber = serialNumber;
	}
	public int getProductType() {
		return m_productType;
	}
	public void setProductType(int type) {
		m_productType = type;
	}
}
