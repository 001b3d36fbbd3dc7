/*
 * Static helpers that give the current date and time as text in several patterns, parse such text
 * back into Date objects, add hours to a timestamp and compare two timestamps. The dd/MM/yyyy
 * HH:mm pattern is shared by fechaActual, sumarHorasFecha and ParseFechaCompare, so their outputs
 * and inputs fit together.
 */
package com.zenlavia.solutionviva.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilFecha {

	public UtilFecha() {  }

	@SuppressLint("SimpleDateFormat")
	public static String fechaActual() {
		
		String fecha = "";
		
		Date date = new Date();
		SimpleDateFormat hourdateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		
		System.out.println("Hora y fecha: "+hourdateFormat.format(date));
		
		fecha = hourdateFormat.format(date).toString();

		return fecha;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String fechaActual_ws() {
		
		String fecha = "";
		
		Date date = new Date();
		SimpleDateFormat hourdateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		
		fecha = hourdateFormat.format(date).toString();
		
		// The web-service form has a space between date and time, which becomes %20, giving
		// dd-MM-yyyy%20HH:mm.
		fecha = reemplazarSpace(fecha);

		return fecha;
	}	
	
	/**
	 * Compares each char with code 32, the ASCII space, and builds a new string, so only spaces
	 * change; an empty input returns an empty string.
	 */
	public static String reemplazarSpace(String fecha) {

		String cadena_nueva = "";
		
		int limite_cadena = fecha.length();
		
		for (int indice = 0; indice < limite_cadena; indice++) {
			
			if (fecha.charAt(indice) == 32) {
				
				cadena_nueva += "%20";
				
			} else {
				
				cadena_nueva += fecha.charAt(indice);
			}			
		}

		return cadena_nueva;
	}	
	
	public void hora() {}	
	
	@SuppressLint("SimpleDateFormat")
	public static String fechaActualSH() {
		
		String fecha = "";
		
		Date date = new Date();
		SimpleDateFormat hourdateFormat = new SimpleDateFormat("dd/MM/yyyy");

		fecha = hourdateFormat.format(date).toString();
		
		return fecha;
	}	
	
	/**
	 * Year-first with seconds, unlike the day-first patterns above.
	 */
	public static String obtenerFechaEnviar(){
        
		String fecha = "";
		
		Date date = new Date();
		SimpleDateFormat hourdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		fecha = hourdateFormat.format(date).toString();
		
		return fecha;
	}
	
	
	/**
	 * Parses strfecha, adds hora hours through Calendar so the day, month and year roll over
	 * (23:00 plus 2 gives 01:00 the next day), then formats the result back. A negative hora
	 * subtracts; a failed parse returns an empty string.
	 */
	public static String sumarHorasFecha(int hora,String strfecha)
	{
	    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	    String fecha_ul = "";
	    Date fecha = null;
	    try 
	    {
	        try {
				fecha = df.parse(strfecha);
				Calendar calendar = Calendar.getInstance();
			    calendar.setTime(fecha);
			    calendar.add(Calendar.HOUR, hora); 
			    fecha = calendar.getTime();
			    
			    fecha_ul = df.format(fecha);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
	    } catch (android.net.ParseException e) {
	        e.printStackTrace();
	    }
	    
	    return fecha_ul;
	}	
	
	/**
	 * Returns null when the text fails to parse as dd-MM-yyyy, so callers must check for null.
	 */
	public static Date ParseFecha(String fecha)
    {
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
        Date fechaDate = null;
        try
        {
            fechaDate = formato.parse(fecha);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        return fechaDate;
    }
	
	/**
	 * Reads the dd/MM/yyyy HH:mm pattern that fechaActual writes; returns null on a failed parse.
	 */
	public static Date ParseFechaCompare(String fecha)
    {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date fechaDate = null;
        try
        {
            fechaDate = formato.parse(fecha);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        return fechaDate;
    }	
	
	public static int obtainYear(){
		
		Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
  
		return year;
	}
	
/**
 * Calendar.MONTH is zero-based: January gives 0 and December gives 11.
 */
public static int obtainMont(){
		
		Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
  
		return month;
	}
    
	/**
	 * True only when the start is strictly earlier than the end; both strings must parse as
	 * dd/MM/yyyy HH:mm, since a failed parse yields null and before cannot take null.
	 */
	public static boolean isWithinRange(String fechaInicio, String fechaFin) {
        
		Date startDate = ParseFechaCompare(fechaInicio);
        Date endDate = ParseFechaCompare(fechaFin);

        return startDate.before(endDate);
    }	
}
