/*
 * Prints a string to standard output one line at a time, only while the private debug flag is
 * true.
 */
package it.obvara.tgcomhd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class Utils {
    private static boolean debug = false;

    public static void printHtml(String sHtml){  
         try {
             if(debug){
              BufferedReader reader = new BufferedReader( new StringReader(sHtml));
              String mLine = "";
             // readLine returns null at the end of the text, which ends the loop.
             while(mLine != null){
                mLine = reader.readLine();
                if(mLine !=null){
                  System.out.println(mLine);
               }
             }
              reader.close();
            }
         } catch (IOException ex) { 
         } 
     } 
   
}
