/*
 * Switches radiusd between SQL-backed and non-SQL authentication by rewriting its configuration
 * text and restarting the daemon. enableLAD and disableLAD each set the instance's target state.
 * The inner radiusdConfHandler then reads radiusd.conf and uncomments or comments the sql module
 * lines and the postgresql.conf include. The daemon is stopped through sudo and its init script,
 * the edited lines are written back, and it is started again; enabling also rewrites the
 * PostgreSQL module file with the database login and password. Static flags remember the last
 * applied state so a repeated call returns early, and a static lock serializes process runs and
 * file writes.
 */
package com.hp.nis.idm.agent.deployer.interfaces.lad;

import com.hp.nis.idm.agent.deployer.DeployerAgentClientComponent;
import com.hp.nis.idm.agent.deployer.interfaces.PNACConfiguration;
import com.hp.nis.idm.agent.deployer.jcorecomponents.hibernate.HibernateWrapperComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LAD configuration implementation
 */
public class LADConfiguration implements PNACConfiguration{

    /**
     * Default path, also used by radiusdConfHandler when it is given a null file name; these
     * constants are public and not final, so other code can reassign them.
     */
    public static String RADIUS_CONF = "/etc/raddb/radiusd.conf";
    public static String POSTGRES_CONFIG = "/etc/raddb/postgresql.conf";
    public static String RLM_SQL = "sql";
    /**
     * Prefix added to a line to disable it and stripped from a line to enable it.
     */
    public static String DISABLE_COMMENT = "#";
    static String POSTGRESQL_INCLUDE = "/postgresql.conf";

    private ArrayList m_lines;
    /**
     * Target state read by the inner radiusdConfHandler.parse through its enclosing instance, so
     * it must be set before that handler parses.
     */
    private boolean   m_enable_lad = false;
    /**
     * These flags are shared across instances, unset until radiusdConfHandler.parse reads the
     * file, and then set to that handler's enable state.
     */
    private static Boolean     m_sqlenabled = null;
    private static Boolean     m_postgresenabled = null;
    /**
     * Static, so each constructor call replaces the path for every instance; saveToRadiusConf
     * writes to whichever path was set last.
     */
    private static String m_conffile = RADIUS_CONF;
    /**
     * A line whose trimmed text is exactly this closes the modules/authorize section that parse
     * tracks.
     */
    public static String END_COMMENT= new String("}");

    /**
     * Held around every daemon start/stop and file write so concurrent enable and disable calls
     * cannot interleave a restart with a rewrite.
     */
    private    static Object mtx_radiusd = new Object();
    /**
     * configuration init
     */
    public void init(Object args){
    }
    
    /**
     * Sets the shared static path rather than a per-instance one.
     */
    public LADConfiguration(String conffile){
	m_conffile = conffile;
    }

    private synchronized static void setSQLEnabled(boolean value){
	m_sqlenabled = value;
    }

    private synchronized static void setPostgresEnabled(boolean value){
	m_postgresenabled = value;
    }

    public void enableLAD(){
	m_enable_lad = true;
	// Both flags must already be TRUE; while either is still null (nothing parsed yet) or FALSE,
	// the file is processed.
	if  (Boolean.TRUE.equals(m_sqlenabled) && Boolean.TRUE.equals(m_postgresenabled) )
	    return;

	radiusdConfHandler handler = new radiusdConfHandler(m_conffile);
	ArrayList results = handler.parse();
	// A null result means the file could not be read; the method returns before stopping the
	// daemon, so radiusd keeps running on its old configuration.
	if (results == null)
	    return;

	String message;
	if (DeployerAgentClientComponent.getTracer() != null)         
	    DeployerAgentClientComponent.getTracer().trace3("performing enableLAD command");
	// The daemon is stopped before the file is overwritten so it never reads a half-written
	// configuration.
	message = stopRadiusd();

	if (DeployerAgentClientComponent.getTracer() != null)         
	    DeployerAgentClientComponent.getTracer().trace3("in enableLAD: ran stopRadiusd(). message: "+message);
	
	saveToRadiusConf(results);

	postgresqlConfHandler phandler = new postgresqlConfHandler(POSTGRES_CONFIG);
	results = phandler.parse();

	// If the PostgreSQL file cannot be read it is left as is, but radiusd is still restarted with
	// the edited radiusd.conf.
	if (results != null)
	    saveToFile(POSTGRES_CONFIG, results);
	
	message = startRadiusd();
	if (DeployerAgentClientComponent.getTracer() != null)         
	    DeployerAgentClientComponent.getTracer().trace3("in enableLAD: ran startRadiusd(). message: "+message);	
    }

    /**
     * Mirror of enableLAD, except the PostgreSQL module file is left untouched; only the sql lines
     * and the include in radiusd.conf are commented out.
     */
    public void disableLAD(){
	m_enable_lad = false;
	if  (Boolean.FALSE.equals(m_sqlenabled) && Boolean.FALSE.equals(m_postgresenabled) )
	    return;
	radiusdConfHandler handler = new radiusdConfHandler(m_conffile);

	ArrayList results = handler.parse();
	if (results == null)
	    return;
	String message;
	if (DeployerAgentClientComponent.getTracer() != null)         
	    DeployerAgentClientComponent.getTracer().trace3("performing disableLAD command");
	message = stopRadiusd();
	if (DeployerAgentClientComponent.getTracer() != null)         
	    DeployerAgentClientComponent.getTracer().trace3("in disableLAD: ran stopRadiusd(). message: "+message);

	saveToRadiusConf(results);

	message = startRadiusd();

	if (DeployerAgentClientComponent.getTracer() != null)         
	    DeployerAgentClientComponent.getTracer().trace3("in disableLAD: ran startRadiusd(). message: "+message);
    }

	/**
	 * perform a PNAC action
	 * 
	 * @return boolean: to indicate sucessful or failed
	 */
	public boolean performAction(){
		// No work is done here; configuration changes happen only through enableLAD and
		// disableLAD.
		return true;
	}
	/**
	 * get status messages
	 * 
	 * @return String: status messages
	 */
	public String getStatusMessages(){
		return "exampleorg";
	}
	/**
	 * get error messages
	 * 
	 * @return String: error messages
	 */
	public String getErrorMessages(){
		return "exampleorg";
	}

    /**
     * Output is returned for tracing only; any IOException is printed and whatever was collected,
     * possibly an empty string, is returned.
     */
    private synchronized static String stopRadiusd() {
	String output = new String();
	synchronized ( mtx_radiusd ){
	    ProcessBuilder builder = new ProcessBuilder("/usr/bin/sudo", "/etc/init.d/radiusd", "stop" );
	    
	    Process p = null;
	    try{
		p = builder.start();
		if ( p != null){
		    InputStream is = p.getInputStream();
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    String line;
		    // Reading to end of stream waits until the script closes its standard output, so the
		    // stop has normally finished before the file is rewritten.
		    while ((line = br.readLine()) != null) {
			output=output + line +"\n";
		    }  
		    br.close();
		    p.getErrorStream().close();
		    p.getInputStream().close();
		    p.getOutputStream().close();
		    p.destroy();
		}    
	    }catch( IOException ioe ){
		ioe.printStackTrace();
	    }
	}
	return output;
    }


    private synchronized static String startRadiusd() {
	String output = new String();
	synchronized ( mtx_radiusd ){
	    ProcessBuilder builder = new ProcessBuilder("/usr/bin/sudo", "/etc/init.d/radiusd", "start" );

	    Process p =null;
	    try{
		p = builder.start();
		if ( p != null){
		    InputStream is = p.getInputStream();
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    String line;
		    while ((line = br.readLine()) != null) {
			output=output + line +"\n";
		    }  

		    // Unlike stopRadiusd, the start output is also echoed to standard output.
		    System.out.println(output);
		    br.close();
		    p.getErrorStream().close();
		    p.getInputStream().close();
		    p.getOutputStream().close();
		    p.destroy();
		}
	    }catch( IOException ioe ){
		ioe.printStackTrace();
	    }
	}
	return output;
    }

    

    private synchronized static void saveToRadiusConf(ArrayList lines){
	synchronized (mtx_radiusd){
	    int j;
	    File  radiusdConf   = new File (m_conffile);
	    try{
		// createNewFile only creates a missing file; the PrintWriter below truncates an existing
		// one, so the lines replace the whole file.
		radiusdConf.createNewFile();
		PrintWriter fileoutput = new PrintWriter(new File(m_conffile));
			    
		for (j= 0;j < lines.size();j ++){
		    // println ends each line with the platform line separator, whatever the file used
		    // before.
		    fileoutput.println((String)lines.get(j));
		}
		fileoutput.flush();
		if ( fileoutput != null)
		    fileoutput.close();
	    }catch ( Exception e){
		e.printStackTrace();
	    }
	}
    }

    /**
     * Same write procedure as saveToRadiusConf, but for an explicit path, and guarded by the same
     * lock.
     */
    private synchronized static void saveToFile(String filename,ArrayList lines){
	synchronized (mtx_radiusd){
	    int j;
	    File  radiusdConf   = new File (filename);
	    try{
		radiusdConf.createNewFile();
		PrintWriter fileoutput = new PrintWriter(new File(filename));
			    
		for (j= 0;j < lines.size();j ++){
		    fileoutput.println((String)lines.get(j));
		}
		fileoutput.flush();
		if ( fileoutput != null)
		    fileoutput.close();
	    }catch ( Exception e){
		e.printStackTrace();
	    }
	}
    }

    public class radiusdConfHandler{
	
	private String m_filename;

	public radiusdConfHandler(String filename){
	    m_filename = new String(RADIUS_CONF);
	    if ( filename != null)
		m_filename = filename;
	}

	/** parse radiusd configuration file 

	 * @return ArrayList: configuration lines, or null when the file cannot be read
	 */
	public ArrayList parse(){
	    File   radiusdConf = new File (m_filename);
	    String line;
	    BufferedReader  input = null;
	    ArrayList result = new ArrayList();

		try{
		    input = new BufferedReader( new FileReader(radiusdConf));

		    line = null;

		    // Matches "#", up to 100 whitespace characters, then "sql", anywhere in the line.
		    String sql_regex = DISABLE_COMMENT + "[\\s]{0,100}"+RLM_SQL;
		    Pattern prlm_sql = Pattern.compile(sql_regex);

		    String regex_include_postgresql = "[\\s]{0,100}\\$INCLUDE[\\s]{0,100}\\$\\{confdir\\}/postgresql.conf";
		    Pattern ppsql_include = Pattern.compile( regex_include_postgresql);

		    boolean inContext = false;
		    while( (line = input.readLine()) != null){
			if ( inContext == false){
			    // A line opens the section when its trimmed text contains "modules" or "authorize"
			    // anywhere.
			    inContext = ( line.trim().indexOf("modules") > -1 || line.trim().indexOf("authorize")>-1);
			}
			if (inContext && line.trim().equalsIgnoreCase(END_COMMENT))
			    inContext = false;
			
			if ( m_enable_lad == true){
			    Matcher msql = prlm_sql.matcher(line);
			    if (msql.find() && inContext == true){
				// Keeps the text from the first "sql" onward, e.g. "\t#  sql" becomes "sql".
				line = line.substring(line.indexOf(RLM_SQL));
			    }
				
			    Matcher mpsql = ppsql_include.matcher(line);
			    if (mpsql.find() && line.trim().startsWith(DISABLE_COMMENT)){
				// Drops everything up to and including the first "#", e.g. "#\t$INCLUDE
				// ${confdir}/postgresql.conf" becomes "\t$INCLUDE ${confdir}/postgresql.conf".
				line = line.substring(line.indexOf(DISABLE_COMMENT)+1);
			    }
			}

			if ( m_enable_lad == false){
			    // Only lines with "sql" at column 0 are commented, so "sql" becomes "#sql";
			    // indented entries are left as they are.
			    if ( line.startsWith(RLM_SQL) && inContext){
				line = DISABLE_COMMENT + line;
			    }

			    // Any not-yet-commented line mentioning "/postgresql.conf" is disabled, inside or
			    // outside the tracked section.
			    if ( line.indexOf(POSTGRESQL_INCLUDE) > -1  &&   (!line.trim().startsWith(DISABLE_COMMENT))){		    
				line = DISABLE_COMMENT + line;
			    }
			}

			result.add(line);
		    }
		    input.close();
		}catch(Exception e){
		    e.printStackTrace();
		    return null;
		}
		// Both flags are set only once the whole file was read.
		LADConfiguration.setPostgresEnabled(m_enable_lad);
		LADConfiguration.setSQLEnabled(m_enable_lad);
		return result;
	}
    }
    
    public class postgresqlConfHandler{
	private String m_filename;
	public postgresqlConfHandler(String filename){
	    // A null file name falls back to the radiusd.conf path, not to POSTGRES_CONFIG.
	    m_filename = new String(RADIUS_CONF);
	    if ( filename != null)
		m_filename = filename;
	}

	/** process configuration file; login and password values are
	 *  replaced with the database credentials

	 * @return ArrayList: all configuration lines, or null when the file cannot be read
	 */
	public ArrayList parse(){
	    File   postgresConf= new File (m_filename);
	    String line;
	    BufferedReader  input = null;

	    ArrayList result = new ArrayList();

		try{
		    input = new BufferedReader( new FileReader(postgresConf));
		    line = null;
		    while( (line = input.readLine()) != null){
			if ( line.indexOf("login")> -1 && line.indexOf("=")> -1){
			    // The line is cut at the first "=" and the quoted user name appended, e.g.
			    // "\tlogin = \"x\"" becomes "\tlogin =\"<db user>\""; this applies to any line
			    // containing "login" and "=".
			    line = line.substring(0,line.indexOf("="));
			    line = line+"="+"\""+HibernateWrapperComponent.getDBUserName() + "\"";
			}
			if ( line.indexOf("password")> -1 && line.indexOf("=")> -1){
			    line = line.substring(0,line.indexOf("="));
			    // The same replacement is applied with the database password to every line
			    // containing "password" and "=".
			    line = line+"="+"\""+HibernateWrapperComponent.getDBPassword() + "\"";
			}
			
			result.add(line);
			
		    }
		    input.close();
		}catch(Exception e){
		    e.printStackTrace();
		    return null;
		}
		return result;
	}
    }

    public static void main(String[] args){
	// Runs one full enable and disable cycle against the file at the given path.
	LADConfiguration ladconf = new LADConfiguration("C:/pnac/bugs/radius-wont-start-on-pnac/idm/raddb/radiusd.conf");
	ladconf.enableLAD();
	ladconf.disableLAD();
    }
}
