/*
 * Loads all rows of the animal table into an in-memory list and answers every lookup from that
 * list. open() must run first: it creates and opens the database, then fills the list.
 */
package com.mironia.cat63.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.mironia.cat63.Animal;

import java.io.IOException;
import java.util.ArrayList;

public class DatabaseManager {
    private AnimalDbHelper myDbHelper;
    private boolean open = false;
    private ArrayList<Animal> animalList = new ArrayList<Animal>();

    public DatabaseManager(Context context) {
        myDbHelper = new AnimalDbHelper(context);

    }

    public void open() {


        try {

            myDbHelper.createDataBase();

        } catch (IOException ioe) {

            throw new Error("Unable to create database");

        }

        try {

            myDbHelper.openDataBase();
            reloadData();
            // Set only after the rows load, so a failed open leaves getAllAnimal returning null.
            open = true;

        } catch (SQLException sqle) {

            throw sqle;

        }

    }

    public void close() {
        myDbHelper.close();
    }

    private void reloadData() {
        Cursor c = myDbHelper.rawQuery("Select * from animal order by id");
        animalList.clear();

        while (c.moveToNext()) {
            // Columns are read by position, so this assumes the table's columns are id, image,
            // audio, name in that order.
            int id = c.getInt(0);
            String image = c.getString(1);
            String audio = c.getString(2);
            String animalName = c.getString(3);

            Animal cur = new Animal(id, image,audio, animalName);

            animalList.add(cur);
        }
        c.close();
    }

    public ArrayList<Animal> getAllAnimal() {
        if (!open)
            return null;
        // Returns a copy so callers can't reorder or resize the cached list.
        return new ArrayList<Animal>(animalList);

    }
    
    public Animal getAnimalByID(int id){
    	Animal cur=null;
    	for(int i=0;i<animalList.size();i++){
       // No early exit: on duplicate ids the last match wins, and the result is null if none
       // match.
       if(animalList.get(i).getId()==id){
    	   cur=animalList.get(i);
       }
    	}
    	return cur;
    }
    public int getListSize(){
    	return this.animalList.size();
    }
}
