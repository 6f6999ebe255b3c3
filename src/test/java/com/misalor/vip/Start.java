package com.misalor.vip;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and plays the page's calls from a JSON-lines file (-Dcalls=FILE,
 * page.jsonl by default): each line is a message as the page posts it to the bridge, or
 * {"tap":[x,y]} to tap the map at x, y px. Prints each answer and event that the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void play() throws Exception {
        Page page = new Page();
        System.out.println("started: " + page.webView.getUrl());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "page.jsonl")))) {
            if (line.isBlank()) {
                continue;
            }
            JSONObject message = new JSONObject(line);
            System.out.println("> " + line);
            List<JSONObject> answers = message.has("tap")
                    ? page.tap((float) message.getJSONArray("tap").getDouble(0), (float) message.getJSONArray("tap").getDouble(1))
                    : page.post(message);
            for (JSONObject answer : answers) {
                System.out.println("< " + answer);
            }
            if (answers.isEmpty()) {
                // addListener keeps its call for the events to come; a disabled tap sends nothing.
                System.out.println("< (no answer yet)");
            }
        }
    }
}
