/*
 * Implements GameWork on Google Play Games Services through a GameHelper that the constructor
 * creates and registers this object with, so the helper's sign-in outcomes come back through
 * onSignInSucceeded and onSignInFailed and on to the optional SignInListener. The host must
 * forward onStart, onStop and onActivityResult, which reach the helper only while Play Services is
 * available. Leaderboard display and score submission return quietly unless a player is signed in.
 * Scores are loaded either by blocking on a pending result or through an asynchronous callback.
 */
package com.lanvario.social.game.google;

import android.app.Activity;
import android.content.Intent;

import com.lanvario.social.game.GamePlayer;
import com.lanvario.social.game.GameWork;
import com.lanvario.social.game.ResultCallback;
import com.lanvario.social.game.SignInListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.List;

/**
 * Game service provider backed by Google Play Games Services.
 * **/
public class GameServiceProxy implements GameWork,GameHelperListener{
	/**
	 * Request code used when launching the leaderboard screens with startActivityForResult.
	 */
	private static final int REQUEST_LEADERBOARDS=9999;

	private Activity mActivity;
	private GameHelper mGameHelper;
	protected boolean mDebugLog=false;
	private SignInListener mListener;
	
	public GameServiceProxy(Activity activity,SignInListener listener,boolean allowAutoSignIn){
		mActivity=activity;
		mListener=listener;
		
		// 1 selects the games client
		mGameHelper=new GameHelper(activity,1);
		mGameHelper.setup(this);
		if(allowAutoSignIn==false)mGameHelper.setMaxAutoSignInAttempts(0);
		
		if(mDebugLog)mGameHelper.enableDebugLog(mDebugLog);
	}
	
	public byte[] loadFromCloud(final int index){
		return null;
	}
	
	public void loadFromCloud(final int index,final ResultCallback<byte[]> callback){
		
	}
	
	public void save2Cloud(final int index,byte[] data){
		
	}
	
	private List<GamePlayer> loadPlayerCenteredScores(String leaderboardId,
			int timeSpan,int collection,int maxResults){	
		List<GamePlayer> players=null;
		
		// await blocks the calling thread until Play Games answers, so this path suits only
		// background threads such as the reload thread in SocialPlugin.
		Leaderboards.LoadScoresResult result=
				Games.Leaderboards.loadPlayerCenteredScores(getApiClient(),
						leaderboardId,
						timeSpan,
						collection,
						maxResults).await();
	
		// On failure players stays null, which the public overload treats as the signal to retry
		// with the public collection; a success with no scores gives an empty list.
		if(result.getStatus().isSuccess()){
			players=new ArrayList<GamePlayer>();
			
			for (LeaderboardScore score : result.getScores()) {
				players.add(new GamePlayer(
						score.getScoreHolder().getPlayerId(),
						score.getScoreHolderDisplayName(),
						score.getDisplayScore(),
						score.getDisplayRank(),
						score.getScoreHolderIconImageUrl(),
						score.getScoreHolderHiResImageUrl(),
						score.getRank()));						
			}
		}
		// Released whether or not the load succeeded, after the scores have been read into
		// GamePlayer objects.
		result.release();
		
		return players;
	}
	
	protected GoogleApiClient getApiClient() {
		return mGameHelper.getApiClient();
	}

	@Override
	public GamePlayer getCurrentPlayer() {
		Player player=Games.Players.getCurrentPlayer(getApiClient());
		
		// The current player has no leaderboard entry here, so score, rank and numeric rank are
		// filled with -1.
		return new GamePlayer(
				player.getPlayerId(),
				player.getDisplayName(),
				"-1",
				"-1",
				player.getIconImageUrl(),
				player.getHiResImageUrl(),-1);		
	}

	@Override
	public boolean isAvailable() {
        int errorCode= GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        
        return errorCode==ConnectionResult.SUCCESS;
	}

	@Override
	public boolean isSinedIn() {
		// Without Play Services the helper is not asked, so every guard built on this check also
		// fails when services are missing.
		if(isAvailable()==false)return false;
		
		return mGameHelper.isSignedIn();
	}

	@Override
	public List<GamePlayer> loadPlayerCenteredScores(String leaderboardId,int maxResults){		
		// social collection first, public collection as fallback
		List<GamePlayer> players=loadPlayerCenteredScores(leaderboardId,
				LeaderboardVariant.TIME_SPAN_ALL_TIME,
				LeaderboardVariant.COLLECTION_SOCIAL,
				maxResults);
		
		// Example: a social load that fails triggers a second, public load; a social load that
		// succeeds with zero friends returns the empty list without any fallback.
		if(players==null){
			players=loadPlayerCenteredScores(leaderboardId,
					LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_PUBLIC,
					maxResults);
		}
				
		return players;
	}

	public void loadPlayerCenteredScores(String leaderboardId,
			int maxResults,
			final ResultCallback<List<GamePlayer>> callback) {
		// Without a callback no request is made at all.
		if(callback==null)return;

		PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadPlayerCenteredScores(getApiClient(),
						leaderboardId,
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_SOCIAL,
						maxResults);

		// Runs when the pending load completes; the callback is invoked only on success, so a
		// failed load never reaches the caller, while the result is released in both cases.
		result.setResultCallback(new com.google.android.gms.common.api.ResultCallback<Leaderboards.LoadScoresResult>() {

			@Override
			public void onResult(Leaderboards.LoadScoresResult result) {
				if (result.getStatus().isSuccess()){
					List<GamePlayer> players = new ArrayList<GamePlayer>();

					for (LeaderboardScore score : result.getScores()) {
						players.add(new GamePlayer(score.getScoreHolder()
								.getPlayerId(), score
								.getScoreHolderDisplayName(), score
								.getDisplayScore(), score.getDisplayRank(), score
								.getScoreHolderIconImageUrl(), score
								.getScoreHolderHiResImageUrl(), score.getRank()));
					}

					callback.onResult(players);
				}
				result.release();
			}
		});
	}
	
	public void onActivityResult(int request, int response, Intent data){
		// Every result handed in here, whatever its request code, goes to the helper only when
		// Play Services is available.
		if(isAvailable()==false)return;
				
		mGameHelper.onActivityResult(request, response, data);
	}
	
	@Override
	public void onSignInFailed() {
		if(mListener!=null)mListener.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded() {
		if(mListener!=null)mListener.onSignInSucceeded();
	}
	
	public void onStart(){
		if(isAvailable()==false)return;
		
		mGameHelper.onStart(mActivity);
	}
	
	public void onStop(){
		if(isAvailable()==false)return;
		
		mGameHelper.onStop();
	}
	
	public void showAllLeaderboards() {
		if(isSinedIn()==false)return;
		
		mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_LEADERBOARDS);
	}

	public void showLeaderboard(String leaderboardId) {
		if(isSinedIn()==false)return;
		
		mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardId), REQUEST_LEADERBOARDS);
	}

	public void signIn() {
		// Skips the request when services are missing or a player is already signed in.
		if(isAvailable()==false || isSinedIn())return;

        mGameHelper.beginUserInitiatedSignIn();
	}

	public void signOut() {
		if (isSinedIn()==false)return;

		mGameHelper.signOut();
	}

	public void submitScore(String leaderboardId, long score){
		if (isSinedIn()==false)return;

		Games.Leaderboards.submitScore(getApiClient(), leaderboardId, score);
	}	
}
