-- Stands in for the chat service's XMPP server: Debian's prosody, on loopback only, at a high
-- port, with plain SASL login and no TLS (as the chat SDK's XmppThread connects), accounts kept
-- under target/prosody. Started from the project's root, which the relative paths are from:
--   prosody --config stubs/prosody/prosody.cfg.lua
--   prosodyctl --config stubs/prosody/prosody.cfg.lua register USER localhost PASSWORD
data_path = "target/prosody"
pidfile = "prosody.pid" -- in data_path
log = { info = "target/prosody/prosody.log" }
certificates = "." -- none needed without TLS
run_as_root = true -- the CI runs as root
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_direct_tls_ports = { }
legacy_ssl_ports = { }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping" }
-- no offline store: a message to a customer who has left is bounced
modules_disabled = { "s2s"; "tls"; "offline" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "localhost"
