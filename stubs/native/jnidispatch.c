/* Stand-in for libjnidispatch as the SDK's NativeAPI loads it by name: an empty library.
 * JNA keeps loading its own native part from its jar. */
