/*
 * Hosts a Unity player and exposes memory figures as text. getMemoryInfo joins three values with
 * hyphens: total system memory read from /proc/meminfo, available memory from ActivityManager, and
 * the Dalvik private dirty size of the process named "com.melvelin.showFPS". mActivityManager is
 * only set in onCreate, so getAvailMemory, getMemoryInfo and both process scans need onCreate to
 * have run first. The scans store their results in currentProcess and processInfoList, which
 * showCurrentProcess and showProcess print to standard output.
 */
package com.melvelin.showFPS;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;
import android.view.Menu;

import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Total memory in bytes. If reading /proc/meminfo fails, getTotalMemory formats whatever value
	 * is held here, which starts at 0.
	 */
	private long totalMem = 0;
	private ActivityManager mActivityManager = null;
	String TAG = "showFPS";
	private Context mContext = this;
	private List<ProcessInfo> processInfoList = null;
	private ProcessInfo currentProcess = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	}

	// 获取当前总内存-可用内存 - 获取当前应用内存
	public String getMemoryInfo() {
		// 获取当前总内存
		String memoryInfo = getTotalMemory();
		// 加上可用内存
		memoryInfo = memoryInfo + "-" + getAvailMemory();
		// 获取当前进程内存
		memoryInfo = memoryInfo + "-" + getCurrentProcessMemory();
		return memoryInfo;
	}

	/**
	 * Queries every running process, but only records the one named "com.melvelin.showFPS". If
	 * several match, the last one wins. processInfoList is reset to empty here and not filled.
	 */
	private String getCurrentProcessMemory() {
		// 获取正在运行的进程
		processInfoList = new ArrayList<ProcessInfo>();
		List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			int pid = info.pid;
			int uid = info.uid;
			String processName = info.processName;
			// 获取指定进程所占的内存
			int[] pids = new int[] { pid };
			// Each query passes a single pid, so element 0 is that process's result.
			Debug.MemoryInfo memoryInfo = mActivityManager.getProcessMemoryInfo(pids)[0];
			// dalvikPrivateDirty is measured in kB, which is why the result carries a "KB" suffix.
			int memSize = memoryInfo.dalvikPrivateDirty;
			// 只记录名为 com.melvelin.showFPS 的进程
			if (processName.equals("com.melvelin.showFPS")) {
				currentProcess = new ProcessInfo();
				currentProcess.setPid(pid);
				currentProcess.setUid(uid);
				currentProcess.setMemSize(memSize);
				currentProcess.setProcessName(processName);
			}

		}
		// currentProcess persists between calls, so an earlier match can still be reported here.
		if (currentProcess != null) {
			// 返回当前应用程序占用的内存
			return currentProcess.getMemSize() + "KB";
		}

		return "获取失败";
	}

	private void showCurrentProcess() {
		if (currentProcess != null) {
			System.out.println("当前系统可用内存大小:" + getAvailMemory());
			System.out.println(currentProcess.getProcessName() + "占用内存大小" + currentProcess.getMemSize());
		}
	}

	// 输入当前进程所有信息的函数
	@SuppressWarnings("unused")
	private void showProcess() {
		// processInfoList is null until a scan runs, and only getRunningAppProcessInfo fills it.
		int len = processInfoList.size();
		for (int i = 0; i < len; i++) {
			System.out.println(processInfoList.get(i).toString());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	// 获取当前总内存信息
	public String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
			// The first line looks like "MemTotal: 3882064 kB". Splitting on whitespace puts the
			// number at index 1, and multiplying by 1024L turns kB into bytes: 3882064 gives
			// 3975233536.
			fields = firstLine.split("\\s+");

			totalMem = Integer.valueOf(fields[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			bufferedReader.close();

		} catch (IOException e) {
		}
		// Formatter turns the byte count into a readable size with units, such as MB or GB.
		return Formatter.formatFileSize(getBaseContext(), totalMem);// Byte转换为KB或者MB，内存大小规格化
	}

	// 获取当前可用内存信息
	public String getAvailMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);
		// availMem is in bytes, so it goes through the same formatting as the total.
		return formatFileSize(mi.availMem);
	}

	// 内存长度格式化
	private String formatFileSize(long size) {
		return Formatter.formatFileSize(this, size);
	}

	// 获取正在运行的进程信息
	private void getRunningAppProcessInfo() {
		// Rebuilds the list from scratch each time, with one entry per running process. It also
		// refreshes currentProcess when the target name appears.
		processInfoList = new ArrayList<ProcessInfo>();
		List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			int pid = info.pid;
			int uid = info.uid;
			String processName = info.processName;
			// 获取指定进程所占的内存
			int[] pids = new int[] { pid };
			Debug.MemoryInfo memoryInfo = mActivityManager.getProcessMemoryInfo(pids)[0];
			int memSize = memoryInfo.dalvikPrivateDirty;
			// 记录名为 com.melvelin.showFPS 的进程
			if (processName.equals("com.melvelin.showFPS")) {
				currentProcess = new ProcessInfo();
				currentProcess.setPid(pid);
				currentProcess.setUid(uid);
				currentProcess.setMemSize(memSize);
				currentProcess.setProcessName(processName);
			}

			ProcessInfo processInfo = new ProcessInfo();
			processInfo.setPid(pid);
			processInfo.setUid(uid);
			processInfo.setMemSize(memSize);
			processInfo.setProcessName(processName);
			processInfoList.add(processInfo);

		}

	}

}
