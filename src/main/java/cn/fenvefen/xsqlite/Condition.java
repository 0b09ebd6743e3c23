/*
 * Builds a SQL WHERE string and its bound argument array from a map of clause text to argument
 * values. Clauses are added with add or rawAdd, then getRealWhere joins them with logic into
 * whereStr and agrcList. merge instead combines several Conditions into a new one marked isMerge,
 * which getRealWhere then leaves untouched.
 */
package cn.fenvefen.xsqlite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Condition {

	public String getLogic() {
		return logic;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}

	private String logic = "and";
	public String whereStr;
	public String []  agrcList;
	public boolean isMerge = false;
	/**
	 * Keyed by clause text, so adding the same clause twice keeps only the later arguments;
	 * HashMap order sets the clause order, and the arguments are collected in that same order so
	 * they still line up with the ? marks.
	 */
	public HashMap<String, String[]> where = new HashMap<String, String[]>();

	public Condition add(String key, String[] value) {
		this.where.put(key, value);
		return this;
	}

	public Condition rawAdd(String key, Object ob) {
		// For example rawAdd("team_id", 5) stores the clause team_id=? with the argument "5".
		return this.add(key + "=?", new String[] { String.valueOf(ob) });
	}
	
	
	/**
	 * Ignores this object's own clauses. Each listed Condition is wrapped in parentheses and
	 * joined by its own logic, and the groups are joined by the logic argument; e.g. inputs a=?
	 * and b=? with "or" give " (((a=?))) or (((b=?))) ".
	 */
	public Condition merge(ArrayList<Condition> list,String logic){
		Condition new_condition = new Condition();
		StringBuffer whereSb = new StringBuffer();
		ArrayList<String> argcArrayList = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			Condition c = list.get(i);
			String sublogic = c.getLogic();		
			HashMap<String, String[]> map = c.where;
			// An empty condition adds neither text nor a joining logic word.
			if(map.isEmpty()){
				continue;
			}
			Iterator<Map.Entry<String, String[]>> iter = map.entrySet().iterator();
			int i2 = 1;		
			int size = map.size();
			String where ;
			String [] argc;
			StringBuffer subWhereSb = new StringBuffer();	
			subWhereSb.append("(");
			while (iter.hasNext()) {
				Map.Entry<String, String[]> entry = iter.next();
				where = entry.getKey();
				argc = entry.getValue();
				if(i2 == size){
					subWhereSb.append("("+where+"))");
				}else{
					subWhereSb.append("("+where + ") "+sublogic + " ");
				}
				i2++;
				for(int k=0;k<argc.length;k++){			
					argcArrayList.add(argc[k]);
				}
			}
			if(whereSb.length() > 0){
				whereSb.append(logic );
			}
			whereSb.append(" ("+subWhereSb + ") ");
				
		}
		new_condition.whereStr = whereSb.toString();
		new_condition.agrcList = argcArrayList.toArray(new String[argcArrayList.size()]); 
		new_condition.isMerge = true;
		
		return new_condition;
		
	}
	
	
	/**
	 * Joins the clauses in map order, e.g. a=? and b=? with logic "and" give (a=?) and (b=?); an
	 * empty map gives an empty whereStr and no arguments.
	 */
	public void getRealWhere(){
		
		if(!isMerge){		
			Iterator<Map.Entry<String, String[]>> iter = this.where.entrySet().iterator();
			String where ;
			String [] argc;
			int i =1;
			int size = this.where.size();
			ArrayList<String>argcArrayList = new ArrayList<String>();
			StringBuffer whereSb = new StringBuffer();
			while (iter.hasNext()) {
				Map.Entry<String, String[]> entry = iter.next();		
				where = entry.getKey();
				argc = entry.getValue();
				if(i == size){
					whereSb.append("(" + where+")");
				}else{
					whereSb.append("(" + where+") " +logic + " ");	
				}
				i++;
				for(int k=0;k<argc.length;k++){			
					argcArrayList.add(argc[k]);
				}
			}
		
			whereStr = whereSb.toString();
			agrcList = argcArrayList.toArray(new String[argcArrayList.size()]); 
		}
	}

}
