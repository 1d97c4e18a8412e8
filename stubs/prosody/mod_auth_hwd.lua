-- stubs/prosody/mod_auth_hwd.lua: prosody auth provider for the app's XMPP login (services/MsgService.java
-- setLoginAccount). Outside code, not part of the app. A login name is the XMPPLoginPrefix ("hwd_") and the
-- visitor id (VID), followed by "|" and the member id when a member is logged in; the password is the VID.
-- Every name of that form whose password is its VID is accepted (PLAIN); no accounts are stored.
local new_sasl = require "util.sasl".new;

local prefix = module:get_option_string("hwd_login_prefix", "hwd_");
local provider = { name = "hwd" };

-- the VID inside a login name, or nil when the name is not of the app's form
local function vid_of(username)
	if username:sub(1, #prefix) ~= prefix then return nil; end
	return username:sub(#prefix + 1):match("^[^|]+");
end

function provider.test_password(username, password)
	local vid = vid_of(username);
	return vid ~= nil and vid == password;
end

function provider.user_exists(username)
	return vid_of(username) ~= nil;
end

function provider.set_password()
	return nil, "The password is the visitor id";
end

function provider.create_user()
	return nil, "Accounts are not stored";
end

function provider.delete_user()
	return nil, "Accounts are not stored";
end

function provider.users()
	return function() return nil; end;
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(sasl, username, password, realm) -- luacheck: ignore 212
			return provider.test_password(username, password), true;
		end
	});
end

module:add_item("auth-provider", provider);
