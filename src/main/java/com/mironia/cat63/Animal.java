/*
 * Record for one animal: its id, display name, and the asset file names of its picture and sound,
 * all set once in the constructor and read through getters.
 */
package com.mironia.cat63;

public class Animal {
	
	private String image;
	private String name;
	private String audio;
	private int id;
	
	public Animal(int id,String image,String audio,String name)
	{
		this.id = id;
		this.image = image;
		this.audio = audio;
		this.name = name;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getImage() {
		return this.image;
	}
	
	public String getAudio() {
		return this.audio;
	}
	
	public String getName() {
		return this.name;
	}

}
