// Stand-in for the languages of the Karotz client library.
package net.callerix.karotz.client;

public enum Lang {
	FR
}
