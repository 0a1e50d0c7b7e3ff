// Stand-in for ironSource's mediation SDK (an ad network; not served): the placement a reward is for.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
