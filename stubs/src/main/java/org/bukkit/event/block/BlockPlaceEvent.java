// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit.event.block;

import org.bukkit.entity.Player;

public record BlockPlaceEvent(Player getPlayer) {}
