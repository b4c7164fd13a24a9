/*
 * Holds one point as float x and y coordinates.
 */
package com.valnolor.cpb.transaction.gold.hhq;

public class PriceSequence {
	public float x;
	public float y;
	public PriceSequence(float x, float y){
		this.x = x;
		this.y = y;
	}
}
