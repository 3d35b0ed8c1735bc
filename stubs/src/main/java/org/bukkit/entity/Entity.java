// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit.entity;

public interface Entity {}
