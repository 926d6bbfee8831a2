/* Stand-in for libPlayCtrl, which the SDK's NativeAPI only loads by name: an empty library. */
