/*
 * Turns a raw response string into an IEntityData; FragmentTrans supplies one to DataProvider.
 */
package net.renretix.olddatatrans;

/**
 * 数据解析接口
 */
public interface IParseMethod {
	
	public IEntityData parse(String result);
}
