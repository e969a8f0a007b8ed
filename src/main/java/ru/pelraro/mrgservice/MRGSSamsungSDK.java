/*
 * Names this SDK "SamsungBilling" and passes "groupId" and "mode" settings to MRGSSamsungBilling;
 * a mode that is not an integer, such as "abc", becomes 0, and any other key is ignored.
 */
package ru.pelraro.mrgservice;

class MRGSSamsungSDK extends MRGSExtSDK {

	@Override
	String getSdkName() { 	
		return "SamsungBilling"; 
	}

	@Override
  protected void setParam(String key, String value) {
	  if(key.equals("groupId")) {
		  MRGSSamsungBilling.setDefaultGroupId(value);
	  }
	  else if(key.equals("mode")) {
		  try {
		    MRGSSamsungBilling.setMode(Integer.parseInt(value));
		  }
		  catch(NumberFormatException ex) {
			  MRGSSamsungBilling.setMode(0);
		  }
	  }
  }
}
