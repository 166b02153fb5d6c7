package com.pelrotor.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Every id in R.java names, in the running app, the resource of that name and type. */
    @Test
    public void everyRFieldResolvesToItsResource() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Resources r = c.getResources();
        int n = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                int id = f.getInt(null);
                assertEquals(f.getName(), "com.pelrotor.app:" + type.getSimpleName() + "/" + f.getName(),
                        r.getResourceName(id));
                n++;
            }
        }
        assertEquals(68, n);
    }
}
