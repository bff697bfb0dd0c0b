/*
 * Checks DatabaseManager against the shipped animal database. Nothing is loaded before open. open
 * loads four animals with ids 1 to 4 in order and looks them up by id. A second manager, or a
 * reopen after close, still sees exactly four, so the script is not applied twice.
 */
package com.mironia.cat63.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mironia.cat63.Animal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void openLoadsShippedAnimalsOnce() {
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Before open, the list is null rather than empty.
        assertNull(manager.getAllAnimal());
        manager.open();

        ArrayList<Animal> animals = manager.getAllAnimal();
        assertEquals(4, manager.getListSize());
        assertEquals(4, animals.size());
        for (int i = 0; i < animals.size(); i++) {
            assertEquals(i + 1, animals.get(i).getId());
        }
        Animal duck = manager.getAnimalByID(4);
        assertEquals("duck.png", duck.getImage());
        assertEquals("duck.wav", duck.getAudio());
        assertEquals("Duck", duck.getName());
        // An id past the last one gives null.
        assertNull(manager.getAnimalByID(5));
        manager.close();

        DatabaseManager again = new DatabaseManager(RuntimeEnvironment.getApplication());
        again.open();
        assertEquals(4, again.getListSize());
        again.close();
        again.open();
        assertEquals(4, again.getListSize());
        again.close();
    }
}
