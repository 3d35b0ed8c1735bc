// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public record EntityDamageByEntityEvent(Entity getDamager, Entity getEntity) {}
