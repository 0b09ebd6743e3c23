/*
 * Orders maps by their numeric sequence value with the larger value first. If either sequence is
 * missing or not a whole number, parsing throws and the pair compares as equal.
 */
package cn.fenvefen.xsqlite.util;

import java.util.Comparator;
import java.util.Map;

public class MapComparatorOnSequenceAsc implements Comparator<Map<String,String>>{

	@Override
	public int compare(Map<String, String> lhs, Map<String, String> rhs){
				int result = 0;
				String seq1 = lhs.get("sequence");
				String seq2 = rhs.get("sequence");
				try{
					long lb1 = Long.parseLong(seq1);
					long lb2 = Long.parseLong(seq2);
					if(lb1>lb2){
						result = -1;
					}else if(lb1<lb2){
						result = 1;
					}
				}catch(Exception e){
					
				}
		return result;
	}
}
