package com.tornelix.example;

/**
 * The form bean of the form "setUser".
 */
public class User {

	private String name;

	private String nickname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
