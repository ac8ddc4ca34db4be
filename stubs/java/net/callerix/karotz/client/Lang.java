// Stands in for the languages of the Karotz client library, which no registry serves.
package net.callerix.karotz.client;

public enum Lang {
	FR
}
