/*
 * Reports device and app memory to the Unity-hosted activity as one string: getMemoryInfo joins
 * total RAM read from /proc/meminfo, available RAM from ActivityManager, and the Dalvik private
 * dirty size of the process named com.melvelin.showFPS, separated by hyphens. onCreate must run
 * first, because the process scans and the available-memory lookup use the ActivityManager it
 * stores. The scans fill the shared fields currentProcess and processInfoList, which the print
 * helpers read.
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

class MainActivity2 extends UnityPlayerActivity
{

	/**
	 * Total RAM in bytes from the last successful /proc/meminfo read; stays 0 until one succeeds.
	 */
	private long totalMem = 0;
	private ActivityManager mActivityManager = null;
	String TAG = "showFPS";
	private Context mContext = this;
	private List<ProcessInfo> processInfoList = null;
	private ProcessInfo currentProcess = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	}

	public String getMemoryInfo()
	{
		String result = "";
		// Fields are always in the order total, available, process size, so a caller splitting on
		// "-" gets them at indexes 0, 1 and 2.
		result = result + getTotalMemory() + "-";
		result = result + getAvailMemory() + "-";
		result = result + getCurrentProcessMemory();
		return result;

	}

	private String getCurrentProcessMemory()
	{
		String result = "获取失败";

		processInfoList = new ArrayList<ProcessInfo>();

		// 遍历每个进程
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses())
		{

			int pid = appProcess.pid;
			int uid = appProcess.uid;
			String processName = appProcess.processName;
			int[] pids = new int[]
			{ pid };

			// A one-pid array is passed, so index 0 holds that process's info.
			Debug.MemoryInfo memoryInfo = mActivityManager.getProcessMemoryInfo(pids)[0];
			// Debug.MemoryInfo reports this in kilobytes, hence the "KB" suffix added below.
			int memSize = memoryInfo.dalvikPrivateDirty;

			// If several processes match this name, the last one seen is kept.
			if (processName.equals("com.melvelin.showFPS"))
			{
				currentProcess = new ProcessInfo();
				currentProcess.setPid(pid);
				currentProcess.setUid(uid);
				currentProcess.setMemSize(memSize);
				currentProcess.setProcessName(processName);
			}
		}

		// The fallback text is returned only when no matching process has been recorded.
		if (currentProcess != null)
		{
			result = currentProcess.getMemSize()+"KB";
		}

		return result;
	}

	private void showCurrentProcess()
	{
		if (currentProcess != null)
		{
			System.out.println("当前系统可用内存大小:" + getAvailMemory());
			System.out.println(currentProcess.getProcessName() + "占用内存大小" + currentProcess.getMemSize());
		}
	}

	private void showProcess()
	{
		// Needs processInfoList to have been set by a process scan first, since it starts as null.
		for (int i = 0, size = processInfoList.size(); i < size; i++)
		{
			System.out.println(processInfoList.get(i).toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public String getTotalMemory()
	{
		String memInfoPath = "/proc/meminfo";
		String firstLine = "";
		try
		{
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = bufferedReader.readLine();
			// The first line looks like "MemTotal:  3895420 kB", so splitting on whitespace puts
			// the number at index 1.
			String[] fields = firstLine.split("\\s+");
			// MemTotal is given in kB
			totalMem = Integer.valueOf(fields[1]).intValue() * 1024L;
			bufferedReader.close();

		}
		catch (IOException e)
		{
		}
		return Formatter.formatFileSize(getBaseContext(), totalMem);
	}

	public String getAvailMemory()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);
		// availMem is in bytes and is turned into a readable unit string.
		return formatFileSize(mi.availMem);
	}

	private String formatFileSize(long size)
	{
		return Formatter.formatFileSize(MainActivity2.this, size);
	}

	private void getRunningAppProcessInfo()
	{

		processInfoList = new ArrayList<ProcessInfo>();

		// 遍历每个进程
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses())
		{

			int pid = appProcess.pid;
			int uid = appProcess.uid;
			String processName = appProcess.processName;
			int[] pids = new int[]
			{ pid };

			Debug.MemoryInfo memoryInfo = mActivityManager.getProcessMemoryInfo(pids)[0];
			int memSize = memoryInfo.dalvikPrivateDirty;

			if (processName.equals("com.melvelin.showFPS"))
			{
				currentProcess = new ProcessInfo();
				currentProcess.setPid(pid);
				currentProcess.setUid(uid);
				currentProcess.setMemSize(memSize);
				currentProcess.setProcessName(processName);
			}

			// Unlike getCurrentProcessMemory, every process is also added to the list that
			// showProcess prints.
			ProcessInfo processInfo = new ProcessInfo();
			processInfo.setPid(pid);
			processInfo.setUid(uid);
			processInfo.setMemSize(memSize);
			processInfo.setProcessName(processName);

			processInfoList.add(processInfo);

		}
	}
}
