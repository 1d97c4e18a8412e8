-- stubs/prosody/prosody.cfg.lua: configuration of Debian's prosody as the XMPP side of the message
-- server for local runs and tests. Outside code, not part of the app. It serves the host and port of
-- appconfig.xml's XMPPServer/XMPPort (127.0.0.1:5222), plain text (no TLS), and checks the app's login
-- scheme with mod_auth_hwd.lua beside it. Nothing is stored on disk; the pid file is under /tmp.
-- Start it from the repo root, in the foreground: prosody -F --config stubs/prosody/prosody.cfg.lua

-- the folder of this file, so the auth module is found from any working directory
local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or ".";
if here:sub(1, 1) ~= "/" then here = require "lfs".currentdir() .. "/" .. here; end
plugin_paths = { here };
certificates = here; -- none here: plain text only

run_as_root = true;
data_path = "/tmp";
pidfile = "/tmp/prosody-hwd.pid";
storage = "memory";
log = { { levels = { min = "info" }, to = "console" } };

c2s_ports = { 5222 };
c2s_interfaces = { "127.0.0.1" };
c2s_require_encryption = false;
allow_unencrypted_plain_auth = true;
modules_enabled = { "roster", "saslauth" };
modules_disabled = { "s2s", "s2s_auth_certs" };

authentication = "hwd";
hwd_login_prefix = "hwd_"; -- appconfig.xml XMPPLoginPrefix

VirtualHost "127.0.0.1"
