package tv.brid.domain;

/**
 * The ad schedule of a player, as the API answer carries it.
 */
public class AdSchedule {
}
