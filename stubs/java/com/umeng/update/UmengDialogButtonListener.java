// Stand-in for Umeng's update SDK: told which update dialog button was tapped (5 update now, 6 later, 7 ignore).
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
