-- Stands in for the game server's watcher check script (served by gameserver.GameServer after
-- "wenyf" and a first line that sets flagged, errcode, errmsg, kill and show from settings.json).
-- check(pkgs, names, versions) gets three lists of the running apps and answers a JSON string
-- listing each running flagged package as {"op":101,"pkname":...}.

function test(s)
    return s
end

local function jsonString(s)
    s = string.gsub(tostring(s or ""), '[%c"\\]', function(c)
        if c == '"' or c == '\\' then
            return '\\' .. c
        end
        return string.format('\\u%04x', string.byte(c))
    end)
    return '"' .. s .. '"'
end

function check(pkgs, names, versions)
    local isFlagged = {}
    for _, p in ipairs(flagged or {}) do
        isFlagged[p] = true
    end
    local items = {}
    for _, p in ipairs(pkgs) do
        if isFlagged[p] then
            items[#items + 1] = '{"op":101,"pkname":' .. jsonString(p) .. '}'
        end
    end
    return '{"errcode":' .. (errcode or 0) .. ',"errmsg":' .. jsonString(errmsg)
        .. ',"kill":' .. tostring(kill == true) .. ',"show":' .. tostring(show ~= false)
        .. ',"data":[' .. table.concat(items, ',') .. ']}'
end
