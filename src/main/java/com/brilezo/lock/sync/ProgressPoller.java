/*
 * Thread that, while the notifier's running flag is set, turns the downloaded size into a percent
 * every 500 ms and posts it to the notifier's handler, then tells the notifier polling has
 * finished.
 */
package com.brilezo.lock.sync;

import android.os.Message;

final class ProgressPoller extends Thread {
  final ProgressNotifier owner;

  ProgressPoller(ProgressNotifier notifier)
  {
    owner = notifier;
  }

  @Override
  public final void run()
  {
   this.owner.startTime=0;
    while (this.owner.running)
    {
    	try {    
    		// flushDownloadedSize also writes the byte count to DownloadStats. Example: 2,500,000
    		// of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
    		long downloaded = UpdateDownloader.getInstance().flushDownloadedSize() * 100L;
    		long current = this.owner.startTime = downloaded;
    		long storedSize = UpdateDownloader.getInstance().getStoredSize();
    		long total;
    		// A stored size of 0 uses a divisor of 1, which prevents division by zero.
    		if (storedSize == 0L)
    			total = 1L;
    		else
    			total = storedSize;
    		int percent = (int)(current / total);
    		Message message = this.owner.handler.obtainMessage();
    		message.what = 32165412;
    		message.arg1 = percent;
    		this.owner.handler.sendMessage(message);
    		try
    		{
    			Thread.sleep(500L);
    		}
    		catch (InterruptedException interruptedException)
    		{
    			interruptedException.printStackTrace();
    		}			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    this.owner.onPollingFinished();
  }
}
