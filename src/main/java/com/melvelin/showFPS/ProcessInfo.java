/*
 * Holds one process's pid, uid, memory size and name, all filled through setters; only the memory
 * size and the name can be read back.
 */
package com.melvelin.showFPS;

// 一个进程的信息：进程号、用户号、占用内存(KB)和进程名
public class ProcessInfo {
	private int pid;
	private int uid;
	private int memSize;
	private String processName;

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getMemSize() {
		return memSize;
	}

	public void setMemSize(int memSize) {
		this.memSize = memSize;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
