/*
 * Holds one leaderboard entry or player profile as display strings plus a numeric rank, and
 * derives a short nickname from the display name.
 */
package com.lanvario.social.game;

public class GamePlayer {
	private String name;
	public String id;
	public String score;
	public String rank;
	public String iconUri;
	public String imageUri;
	public long rankInt;
	
	public GamePlayer(String id, String name, String score, String rank,
			String iconUri, String imageUri, long rankInt) {
		this.id = id;
		this.name = name;
		this.score = score;
		this.rank = rank;
		this.iconUri = iconUri;
		this.imageUri = imageUri;
		this.rankInt = rankInt;
	}
	
	public String getName(){
		return name;
	}
	
	public String getNickName(){
		String nickname="";
		
		if(this.name!=null){
			// First word, capped at nine characters: "Abcdefghijk Lm" gives "Abcdefghi"; a null
			// name gives an empty string.
			nickname=name.split(" ")[0];
			if(nickname.length()>=10)nickname=nickname.substring(0, 9);
		}
		
		return nickname;
	}
}
