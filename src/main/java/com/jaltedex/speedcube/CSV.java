package com.jaltedex.speedcube;

import java.util.ArrayList;
import java.util.HashMap;

public class CSV {
	//Generates an export-friendly CSV (comma separated values) document from an ArrayList of HashMaps & a String array of which keys to export
	//Commas are stripped from the cell data and newlines are replaced with spaces
	public String getCSV(ArrayList<HashMap<String,String>> InputData, String[] Keys) {
		String Output = "";
		
		//Add the top-most row of Keys, for the column headers
		for (int i=0; i < Keys.length; i++) {
			if (i > 0) {
				Output += ",";
			}
			Output += Keys[i];//Add the Column Header
		}
		Output += "\r\n";//Newline
		
		//Populate the main rows of data
		for (int i=0; i < InputData.size(); i++) {
			for (int j=0; j < Keys.length; j++) {
				if (j > 0) {
					Output += ",";
				}
				// Every row must hold a value for every key, or this throws. A cell "1,234"
				// becomes "1234", and a two-line timestamp becomes one line.
				Output += InputData.get(i).get(Keys[j]).replace(",", "").replace("\n", " ");//Add the cell data
			}
			
			Output += "\r\n";//Newline
		}
		
		return Output;
	}
}
