/*
 * Holds a gift's name, price and image string with plain accessors; the three-string constructor
 * parses the price text, so non-numeric text throws NumberFormatException.
 */
package com.zenvavio.shixunlive.entity;

import java.text.DecimalFormat;

public class Gift {
	private String name;
	private float price;
	private String imgstr;
	public Gift(){
		
	}
	public Gift(String name,float pric){
		this.name = name;
		this.price = pric;
	}
	public Gift(String name,String pric,String imgstr){
		this.name = name;
		this.price = Float.parseFloat(pric);
		this.imgstr = imgstr;
	}
	public String getImgstr() {
		return imgstr;
	}
	public String getName() {
		return name;
	}
	public float getPrice() {
		return price;
	}
	public String getPricetoString(){
		// Always two decimals, e.g. 12.5 becomes "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(price);
	}
	public void setImgstr(String imgstr) {
		this.imgstr = imgstr;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPrice(float price) {
		this.price = price;
	}
}
