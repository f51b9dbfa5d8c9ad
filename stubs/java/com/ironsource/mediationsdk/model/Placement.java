// Stand-in for the IronSource SDK's Placement: the rewarded/clicked argument; the project only
// passes it around.
package com.ironsource.mediationsdk.model;

public class Placement {
}
