/*
 * Pairs request codes with values. Its single constant pairs request code 1 with the
 * NavigationActivity name, and the setters change that constant for the whole process.
 */
package com.valnolor.cpb.tools;

public class Tools {
	
	public enum RC{
		Navigatiom(1,"NavigationActivity");

		private RC(int requestCode,String value) {
			this.value = value;
			this.requestCode = requestCode;
		}
		private String value;
		private int requestCode;
		public int getRequestCode() {
			return requestCode;
		}
		public String getValue() {
			return value;
		}
		public void setRequestCode(int requestCode) {
			this.requestCode = requestCode;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
}
