/*
 * Exposes one game-service API to an Activity and forwards each call to the GameWork chosen in the
 * constructor. Only GOOGLE builds an implementation, a GameServiceProxy, so for other types
 * mGameWork stays null. Lifecycle and activity-result calls are passed on only when that proxy is
 * present, and onStart, onStop, signIn and signOut discard any exception. Leaderboard scores come
 * either through a callback or, in the deprecated form, from a cache that background threads
 * refill per leaderboard and result count.
 */
package com.lanvario.social;

import android.app.Activity;
import android.content.Intent;

import com.lanvario.social.game.GamePlayer;
import com.lanvario.social.game.GameWork;
import com.lanvario.social.game.ResultCallback;
import com.lanvario.social.game.SignInListener;
import com.lanvario.social.game.google.GameServiceProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialPlugin implements GameWork {
	
	/**
	 * Values for the type argument; only GOOGLE is matched in the constructor's switch.
	 */
	public static final int GOOGLE=0;
	public static final int FACEBOOK=1;
	public static final int AMAZON=2;

	private static final String TAG="SocialPlugin";

	private Activity mActivity;
	private GameWork mGameWork;
	/**
	 * Cache for the deprecated score lookup, keyed by the leaderboard id with the result count
	 * appended, so "board" and 10 give the key "board10".
	 */
	Map<String,List<GamePlayer>> mPlayerCenteredScoreMap;
	
	public SocialPlugin(Activity activity,int type){		
		this(activity,type,null);
	}
	
	public SocialPlugin(Activity activity,int type,SignInListener listener){
		this(activity,type,listener,false);
	}
	
	public SocialPlugin(Activity activity,int type,SignInListener listener,boolean allowAutoSignIn){
		this.mActivity=activity;
		// Filled from the reload threads while callers read it, so access is synchronized.
		this.mPlayerCenteredScoreMap=Collections.synchronizedMap(new HashMap<String,List<GamePlayer>>());
		
		// FACEBOOK, AMAZON and any other value fall to default and leave mGameWork null.
		switch (type) {
		case GOOGLE:
			mGameWork=new GameServiceProxy(activity,listener,allowAutoSignIn);
			break;
		default:break;
		}
	}
	
	public void onActivityResult(int request, int response, Intent data){
		if(mGameWork instanceof GameServiceProxy){
			((GameServiceProxy)mGameWork).onActivityResult(request, response, data);
		}
	}
	
	public void onStart(){
		try{
			if(mGameWork instanceof GameServiceProxy){
				((GameServiceProxy)mGameWork).onStart();
			}
		}catch (Exception e) {
		}
	}
	
	public void onStop(){
		try{
			if(mGameWork instanceof GameServiceProxy){
				((GameServiceProxy)mGameWork).onStop();
			}
		}catch (Exception e) {
		}
	}
	
	public void onPause(){
		
	}
	
	public void onResume(){
		
	}
	
	public GamePlayer getCurrentPlayer() {
		return mGameWork.getCurrentPlayer();
	}

	public boolean isAvailable() {
		return mGameWork.isAvailable();
	}

	public boolean isSinedIn() {
		return mGameWork.isSinedIn();
	}

	public void loadFromCloud(final int index,final ResultCallback<byte[]> callback){
		if(mGameWork instanceof GameServiceProxy){
			((GameServiceProxy)mGameWork).loadFromCloud(index,callback);
		}
	}
	
	/** @deprecated replaced by loadFromCloud(index, callback)<br>use a thread instead*/
	@Deprecated
	public byte[] loadFromCloud(final int index) {
		if(mGameWork instanceof GameServiceProxy){
			return ((GameServiceProxy)mGameWork).loadFromCloud(index);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the scores cached by a previous call and starts a background reload.
	 * @param leaderboardId
	 * @param maxResults
	 * @deprecated replaced by loadPlayerCenteredScores(leaderboardId, maxResults, callback)
	 * @return
	 */
	@Deprecated
	public List<GamePlayer> loadPlayerCenteredScores(String leaderboardId,int maxResults){
		// The first call for a key returns null because nothing is cached yet; each call starts a
		// fresh reload, so the caller polls again later to get the list stored by an earlier
		// call's thread.
		String key=leaderboardId+maxResults;
				
		List<GamePlayer> players=mPlayerCenteredScoreMap.get(key);

		loadPlayerCenteredScoresInThread(leaderboardId, maxResults);
		
		return players;
	}
	
	public void loadPlayerCenteredScores(String leaderboardId,
			int maxResults,
			ResultCallback<List<GamePlayer>> callback){
		mGameWork.loadPlayerCenteredScores(leaderboardId, maxResults, callback);
	}

	public void save2Cloud(final int index, final byte[] data){
		if(mGameWork instanceof GameServiceProxy){
			((GameServiceProxy)mGameWork).save2Cloud(index, data);
		}
	}

	public void showAllLeaderboards() {
		mGameWork.showAllLeaderboards();
	}

	public void showLeaderboard(String leaderboardId) {
		mGameWork.showLeaderboard(leaderboardId);
	}

	/**
	 * Exceptions from the service are discarded, so a failed sign-in request is silent here;
	 * outcomes arrive only through the SignInListener given to the constructor.
	 */
	public void signIn() {
		try{
			mGameWork.signIn();
		}catch (Exception e) {
		}
	}

	public void signOut() {
		try{
			mGameWork.signOut();
		}catch (Exception e) {
		}
	}

	public void submitScore(String leaderboardId, long score) {
		mGameWork.submitScore(leaderboardId, score);
	}
	
	private void loadPlayerCenteredScoresInThread(final String leaderboardId,final int maxResults){
		final String key=leaderboardId+maxResults;

		// A new thread per call, because the blocking load waits for the service result; its list,
		// or null when both collections fail, replaces the cached entry for the key.
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<GamePlayer> players=mGameWork.loadPlayerCenteredScores(leaderboardId, maxResults);
				mPlayerCenteredScoreMap.put(key, players);
			}
		});
		
		thread.start();
	}
}
