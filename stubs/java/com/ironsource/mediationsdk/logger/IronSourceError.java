// Stand-in for the IronSource SDK's IronSourceError: the show-failure argument; the project only
// passes it around.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
