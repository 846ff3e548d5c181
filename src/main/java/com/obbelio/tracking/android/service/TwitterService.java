/*
 * Fetches a fixed account's timeline on a background thread and delivers it to subscribers through
 * a handler bound to the constructing thread. refreshTop and refreshBottom set the jtwitter
 * client's since or until id before fetching. Any status whose id equals that boundary is dropped
 * from the reply. beginRequestData fetches with whatever bounds the last refresh left.
 */
package com.obbelio.tracking.android.service;

import android.os.Handler;
import android.os.Message;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import winterwell.jtwitter.Status;
import winterwell.jtwitter.Twitter;

public class TwitterService {

	private List<TwitterServiceDataCallback> notifiables = new ArrayList<TwitterServiceDataCallback>();
	private TwitTask task;
	private Twitter twitter;
	/**
	 * Id passed to the last refresh. Before any refresh it is null, equals never matches, and no
	 * status is removed.
	 */
	private BigInteger boundaryId;
	private List<Status> lstStatus;
	
	public void subscribe(TwitterServiceDataCallback notifiable) {
		notifiables.add(notifiable);
		
	}
	
	public TwitterService() {
		twitter = new Twitter();
	}
	
	//Update the views
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message ms) {
				//Check arg1 as result
				if(ms.arg1 != -1 && ms.obj != null)
				{
					//Process the result
					lstStatus =(List<Status>) ms.obj;
					lstStatus = eliminateDoubleTweet(lstStatus);
					
					for (TwitterServiceDataCallback notifiant : notifiables) {
						notifiant.dataReceived(lstStatus);
					}
				} else {
					// A failed fetch brings no tweets, so the screen stops waiting.
					for (TwitterServiceDataCallback notifiant : notifiables) {
						notifiant.dataReceived(new ArrayList<Status>());
					}
				}
			}
		};
		
		private class TwitTask implements Runnable
		{
			public void run() {
				Message msg = Message.obtain();
				
				try{
					List<Status> followingsStatuses = twitter.getUserTimeline("ExampleRaceFeed");
					msg.arg1 = 0;
					msg.obj = followingsStatuses;
				}catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = -1;
				}
				handler.sendMessage(msg);
			}
		}
		
		public void beginRequestData() {
			task = new TwitTask();
			new Thread(task).start();
		}
		
		/**
		 * Removes entries in place through the iterator, so the list must support removal. For
		 * example, after refreshTop(500), a returned status with id 500 is dropped and the rest
		 * are kept.
		 */
		protected List<Status> eliminateDoubleTweet(List<Status> lstStat){
			
			if(lstStat.size() > 0)
			{
				Iterator<Status> statIterator = lstStat.iterator();
				
				while(statIterator.hasNext())
				{
					Status s = statIterator.next();
					
					if(s.getId().equals(boundaryId))
					{
						statIterator.remove();
					}
				}
				
				return lstStat;
			}
			
			return lstStat;
		}
		
		/**
		 * Clears the until id, so only the since bound applies to the next fetch; refreshBottom
		 * does the reverse.
		 */
		public void refreshTop(BigInteger sinceId) {
			boundaryId = sinceId;
			this.twitter.setSinceId(sinceId);
			this.twitter.setUntilId(null);
			task = new TwitTask();
			new Thread(task).start();
		}
		
		public void refreshBottom(BigInteger untilId) {
			boundaryId = untilId;
			this.twitter.setUntilId(untilId);
			this.twitter.setSinceId(null);
			task = new TwitTask();
			new Thread(task).start();
	}
}
