/*
 * Session lifecycle hooks: getInstance returns null, and resume, pause and cleanup have empty
 * bodies.
 */
package com.dorvetec.ohbike.session;

public class Session {
    public static Session getInstance() {return null;}
    public void resume(){}
    public void pause(){}
    public void cleanup(){}
}
