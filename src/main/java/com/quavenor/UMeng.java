/*
 * Registers three listeners on UmengUpdateAgent: one for the result of an update check, one for
 * the update dialog's buttons and one for the end of a package download. Messages and analytics
 * events go through FlowRechargeActivity.getFlowRechargeActivity() or
 * AdsApplication.getInstance(), so both must be available whenever a callback fires. After a
 * successful download, it reads the pid from custom/pid.txt under Helper.m_strDataPath and kills
 * that process as root.
 */
package com.quavenor;

import android.widget.Toast;

import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.ShellUtils;

import com.obtevik.FlowRechargeActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UMeng {
	
	public void setUpdateCallBack(final String page)
	{
		// With auto-popup off, nothing is shown unless the listener calls showUpdateDialog itself,
		// as status 0 does.
		UmengUpdateAgent.setUpdateAutoPopup(false);// 自動更新和用戶提示分離 
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Statuses outside 0 to 3 match no case and produce no message.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent
							.showUpdateDialog(FlowRechargeActivity.getFlowRechargeActivity(),
									updateInfo);
					break;
				case 1: // has no update
					AdsApplication.getInstance().showMsg("当前是最新版本");

					break;
				case 2: // none wifi
					AdsApplication.getInstance().showMsg("NoneWifi");

					break;
				case 3: // time out
					AdsApplication.getInstance().showMsg("检查更新失败，请检查网络连接");

					break;
				}
			}
		});
	}
	public void setUpdateDlgBtnCallBack(final String page)
	{
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				// Page "A" selects the auto-update event ids and "B" the manual-update ids. Any
				// other page value sends no event for statuses 5 and 6.
				switch (status) {
				case 7://忽略更新
					Toast.makeText(FlowRechargeActivity.getFlowRechargeActivity(), "用户选择忽略更新",Toast.LENGTH_SHORT).show();
					break;
				case 5://用户立即更新
					if("A".equals(page))
					{
						MobclickAgent.onEvent(FlowRechargeActivity.getFlowRechargeActivity(), OpDef.autoUpdatePageClickUpdateImm);
					}
					else if("B".equals(page))
					{
						MobclickAgent.onEvent(FlowRechargeActivity.getFlowRechargeActivity(), OpDef.manualUpdatePageClickUpdateImm);
					}
						
					break;
				case 6://以后再说
					if("A".equals(page))
					{
						MobclickAgent.onEvent(FlowRechargeActivity.getFlowRechargeActivity(), OpDef.autoUpdatePageClickLaterBtn);
					}
					else if("B".equals(page))
					{
						MobclickAgent.onEvent(FlowRechargeActivity.getFlowRechargeActivity(), OpDef.manualUpdatePageClickLaterBtn);
					}
					break;
				}
			}
		});
	}
	
	public void setDownloadCallBack(String page)
	{
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {
			}

			@Override
			public void OnDownloadUpdate(int progress) {
			}

			@Override
			public void OnDownloadEnd(int result,String file) {
				// Only results 0 and 1 are handled. The start and progress callbacks do nothing.
				switch (result) 
				{
					case 0:
						//失败，下载安装包失败
						MobclickAgent.onEvent(FlowRechargeActivity.getFlowRechargeActivity(), OpDef.updateAppFailed);
					break;
					case 1:
						//下载安装包成功
						MobclickAgent.onEvent(FlowRechargeActivity.getFlowRechargeActivity(), OpDef.updateAppSuc);
						
						//结束custom/pid.txt中记录的进程
						String sPath = Helper.m_strDataPath;
						// The chmod runs with root (second argument true) so this process can read
						// pid.txt.
						ShellUtils.execCommand("chmod 777 "+sPath+"/custom/*",true,true);
						StringBuilder buf = FileUtils.readFile(sPath + "/custom/pid.txt", "UTF-8");
						if(buf!=null)
						{
							String strPid = buf.toString();
							// 只接受纯数字的pid，避免拼入root shell命令
							if(!strPid.isEmpty() && strPid.matches("\\d+"))
							{
								ShellUtils.execCommand("kill -s 9 " + strPid,true,true);
								// The file is deleted only after a kill was issued, so a rejected
								// pid.txt remains for the next successful download.
								FileUtils.deleteFile(sPath + "/custom/pid.txt");
							}
						}
						
					break;
				}
			}
		});
	}
}
