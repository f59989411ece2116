/*
 * Keeps query results in a list that a subclass fills through fetchAll, with a cursor index over
 * it, and getData returns the entry at the cursor as a GenericQuery. The methods first, last,
 * next, prev, getCount and getData throw when the list has not been set. The main method reads a
 * subclass name and JDBC settings from the console and creates that subclass by reflection. It
 * then hands the subclass an open connection through setDbConn and runs a text menu that fetches
 * all rows and then steps the cursor through them. The prompt helpers read one console line at a
 * time and fall back to a default on blank input.
 */
package com.velronia.commons.util.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

public abstract class GenericQueryCollection{

  /**
   * Set by the subclass in fetchAll, and every element is cast to GenericQuery when read.
   */
  protected Vector tuples;

  /**
   * Zero-based position of the current record, starting at 0, while gotoRecord takes one-based
   * numbers.
   */
  protected int curIndex;

  protected Connection dbConn=null;

  protected final boolean isCursorStatic = true;

  /**
   * main creates the subclass with newInstance, which needs a no-argument constructor that reaches
   * this one.
   */
  public GenericQueryCollection(){
  }

  public GenericQueryCollection(Connection pDbConn){
    dbConn = pDbConn;
  }

  public abstract int fetchAll(String filter) throws Exception;

  public abstract int fetchAll() throws Exception;

  public void first() throws Exception{
    if( tuples == null){
      throw new Exception("tuples object is null");
    }    
    curIndex = 0;
  }

  public int getCount() throws Exception{
    if( tuples == null){
      throw new Exception("tuples object is null");
    }    
    return( tuples.size() );
  }

  public GenericQuery getData() throws SQLException, Exception{
    if( tuples == null){
      throw new Exception("tuples object is null");
    }

    // The cursor must lie inside the list, and on an empty list elementAt throws
    // ArrayIndexOutOfBoundsException.
    return( (GenericQuery) tuples.elementAt(curIndex) );

  }

  /**
   * Moves the pointer to the specified location in the collection. 
   * Index starts at 1. If the specified location is outside the array bounds, 
   * the method returns false. The method has no effect on the array.
   * @param pRecNum int - The record number you wish to move to
   * @return boolean true if the move was successful and false if the move was 
   * not successful because an attempt was made to go to an invalid location.
   */
  public boolean gotoRecord(int pRecNum){
    // With 5 tuples, pRecNum 5 sets curIndex 4, while 0 or 6 returns false and leaves the cursor
    // unchanged.
    if (pRecNum > 0 && pRecNum <= tuples.size()){
      curIndex = pRecNum - 1;
      return( true );
    }
    return(false);  
  }

  public void last() throws Exception {
    if( tuples == null){
      throw new Exception("tuples object is null");
    }    
    // On an empty list this sets curIndex to -1.
    curIndex = tuples.size()-1;
  }

  /**
   * Generates a menu allowing the user to select any one record in the
   * DataTableCollection. Then it allows the user to navigate the cursor
   */
  public static void main(String[] argv){
 
    String childClassName = promptInput("Enter class name with package to load:", 
        "TopicCategoryCollection");
    Connection dbConn = null;

    try{

      GenericQueryCollection gqc =
          (GenericQueryCollection) Class.forName(childClassName).newInstance();

      // Loading the driver class by name lets it register with DriverManager before getConnection
      // runs.
      Class.forName(promptInput("JDBC Class: ","sun.jdbc.odbc.JdbcOdbcDriver"));
      dbConn = DriverManager.getConnection(promptInput("JDBC URL: ", "jdbc:odbc:SampleDataSource"),
                                promptInput("User Name: ","dbuser"),
                                promptInput("Password: ","password"));
      // The connection must be set before showMainMenu, because the fetchAll it calls runs after
      // this point.
      gqc.setDbConn(dbConn);
      gqc.showMainMenu();
    }catch(ClassNotFoundException e){
      System.err.println(e.getMessage());
    }catch(IllegalAccessException iae){
      System.err.println(iae.getMessage());
    }catch(InstantiationException ie){
      System.err.println("InstantiationException occurred: " + ie.getMessage() ) ;
    }catch(SQLException se){
      System.err.println("SQLException occurred: " + se.getMessage() ) ;
    }

  }

  private boolean showMainMenu(){

    System.out.println("\n");
    System.out.println("Please choose an option:");
    System.out.println("");
    System.out.println("1 -  Fetch ALL records from the table");
    System.out.println("x -  Exit");
    String answer = promptInput("Your answer: ","x");


    if( answer.equalsIgnoreCase("x")){
      return(false);
    }

    if( answer.equalsIgnoreCase("1")){
      try{
        
        int count = fetchAll();
        System.out.println("The query returned " + count + " record(s)");

        // Repeats the record menu until the user answers x.
        while(true){
          if( showRecordMenu() == false){
            break;
          }
        }
      }catch(Exception e){
        e.printStackTrace();
      }
    }

    return(true);

  }

  private boolean showRecordMenu() throws SQLException, Exception{

    System.out.println("\n");
    System.out.println("Please choose an option:");
    System.out.println("");
    System.out.println("1 -  Show Next Record");
    System.out.println("2 -  Show Previous Record");
    System.out.println("3 -  Show First Record");
    System.out.println("4 -  Show Last Record");
    System.out.println("5 -  Show Record Count");
    System.out.println("x -  Exit");
    String answer = promptInput("Your answer: ","x");

    if( answer.equalsIgnoreCase("x")){
      return(false);
    }

    // At either end, next or prev returns false, and the message replaces printing the record.
    if( answer.equalsIgnoreCase("1")){
      if(!next()){
        System.out.println("No more records");
        return(true);
      }

    }else if( answer.equalsIgnoreCase("2")){
      if( ! prev() ){
        System.out.println("No more records");
        return(true);
      }
    }else if( answer.equalsIgnoreCase("3")){
      first();
    }else if( answer.equalsIgnoreCase("4")){
      last();
    }else if( answer.equalsIgnoreCase("5")){
      System.out.println("Total record count: " + getCount());
      return(true);
      
    }

    // Reached after options 1 to 4 and after any unrecognised answer, printing the record at the
    // cursor.
    getData().print();
    return(true);

  }

  public boolean next() throws Exception{
    if( tuples == null){
      throw new Exception("tuples object is null");
    }    
    // With 3 tuples and curIndex 2, the cursor is on the last record, so this returns false.
    if (curIndex < tuples.size()-1){
      curIndex++;
      return( true );
    }else{
      return(false);
    }
  }

  public boolean prev() throws Exception{
    if( tuples == null){
      throw new Exception("tuples object is null");
    }    
    if (curIndex > 0){
      curIndex--;
      return( true );
    }else{
      return(false);
    }
  }


  private static String promptInput(String s, String def){

    String buf = null;

    // The default is shown in brackets only when it is not empty.
    if (def.length()>0){
      System.out.print(s + " [" + def + "]");
    }else{
      System.out.print(s + " ");
    }

    buf = readInputLine().trim();

    // Input that is blank after trimming gives the default.
    if (buf.length()==0){
      buf = def;
    }

    return buf;
  }


  public void setDbConn(Connection dbConn){
    this.dbConn = dbConn;
  }

  private static String readInputLine(){

    String buf = null;
    try{
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      buf = in.readLine();
      
      // Typing ".." counts as an empty line, so promptInput returns the default.
      if ("..".equals(buf)){
        buf = "";
      }

    } catch(IOException e){
      System.err.println( e.getMessage() );
    }

    return buf;

  }

}
