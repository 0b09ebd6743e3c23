package cn.fenvefen.xsqlite;

/**
 * Holds a result code, message and payload; each setter returns this, so calls chain as in new
 * DbResult().setRet(0).setMsg("ok").
 */
public class DbResult {
	public int ret;
	public String msg;
	public Object rs;
	public int getRet() {
		return ret;
	}
	public DbResult setRet(int ret) {
		this.ret = ret;
		return this;
	}
	public String getMsg() {
		return msg;
	}
	public DbResult setMsg(String msg) {
		this.msg = msg;
		return this;
	}
	public Object getRs() {
		return rs;
	}
	public DbResult setRs(Object rs) {
		this.rs = rs;
		return this;
	}
	
}
