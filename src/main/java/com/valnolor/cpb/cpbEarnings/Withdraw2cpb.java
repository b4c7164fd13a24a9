/*
 * Response model for a withdrawal call: extends BaseRes with a serializable Body whose result and
 * money are both kept as strings.
 */
package com.valnolor.cpb.cpbEarnings;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;

public class Withdraw2cpb extends BaseRes implements Serializable {

	private static final long serialVersionUID = 967797311274225187L;
	
	public Body body;
	
	public static class Body implements Serializable{

		private static final long serialVersionUID = -8937687362801585052L;
		
		public String result;
		public String money;
	}
}
