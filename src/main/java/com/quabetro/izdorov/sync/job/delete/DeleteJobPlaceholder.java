/*
 * Empty class with no members, holding no state and no behaviour.
 */
package com.quabetro.izdorov.sync.job.delete;

public class DeleteJobPlaceholder {
}
