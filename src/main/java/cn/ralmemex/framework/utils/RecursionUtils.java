/*
 * Collects every descendant of a node from a child-to-parent map, where each key maps to its
 * parent id and a root maps to null. The public method can add the start node first. The private
 * method then walks the entries depth-first, adding each child and recursing into it before moving
 * on to the next. main builds a small tree and prints both forms.
 */
package cn.ralmemex.framework.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 用递归方式查询所有子类
 * 前提：HashMap的键值关系为：
 * 
 *1、没有上下级关系时value=null,如:("1",null)
 *2、有上下级关系时,如:("2","1"),说明2是1的子级
 * 
 * 
 */
public class RecursionUtils {
	public static void main(String[] args) throws Exception {
		HashMap hm = new HashMap();
		hm.put("1", null);
		hm.put("2", "1");
		hm.put("3", "1");
		hm.put("4", "1");
		hm.put("21", "2");
		hm.put("22", "2");
		hm.put("23", "2");
		hm.put("31", "3");
		hm.put("32", "3");
		hm.put("33", "3");
		hm.put("41", "4");
		hm.put("42", "4");
		hm.put("43", "4");
		hm.put("2211", "21");
		hm.put("2212", "21");
		hm.put("2213", "21");
		System.out.println(hm.containsValue("5"));
		List rsList = new LinkedList();

		getChidren(hm, "1", rsList);
		for(Object obj : rsList){
			System.out.print(obj+"  ");
		}
		System.out.println("");
		rsList = new LinkedList();
		getChidren(hm, "1", rsList,true);
		for(Object obj : rsList){
			System.out.print(obj+"  ");
		}
	}
	
	/**
	 * 取得所有子类,此方法如果要包含自身key，则设定includeSelf=true即可
	 * @param hmValue
	 * @param selfId
	 * @param rsList
	 * @param includeSelf 是否包含自身key
	 * @throws Exception
	 */
	public static void getChidren(HashMap hmValue, Object selfId, List<Object> rsList , boolean includeSelf)
			throws Exception {
		if(includeSelf)
			rsList.add(selfId);
		getChidren(hmValue, selfId, rsList);
	}
	
	/**
	 * 取所有子类，该方法不含自身key
	 * @param hmValue
	 * @param selfId
	 * @param rsList
	 * @throws Exception
	 */
	private static void getChidren(HashMap hmValue, Object selfId, List<Object> rsList)
			throws Exception {
		// If no entry names selfId as its parent, there is nothing to add. This check scans all
		// values, so every level costs a full pass over the map.
		if (!hmValue.containsValue(selfId))
			return;
		for (Object obj : hmValue.entrySet()) {
			Map.Entry entry = (Map.Entry) obj;
			Object key = entry.getKey();
			Object value = entry.getValue();
			// A node listed as its own parent is skipped, so it is neither added nor recursed
			// into.
			if (key.equals(value))
				continue;
			if (value == null)
				continue;
			// Siblings come out in HashMap iteration order, and each child is followed at once by
			// its own subtree. In main, for example, "21" is followed by 2211, 2212 and 2213
			// before the next child of "2".
			if (value.equals(selfId)) {
				rsList.add(key);
				getChidren(hmValue, key, rsList);
			}
		}
	}

}
