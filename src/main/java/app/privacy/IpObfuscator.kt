package app.privacy

/** Masks IP addresses before they leave the device; NetworkStatus only keeps the v4 and v6 ones. */
interface IpObfuscator
